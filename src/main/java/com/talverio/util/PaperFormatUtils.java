/*
 * Formats paper, question and filter data for display and for requests. Page and question
 * counters, scores and labelled values become styled SpannableStringBuilder text, and
 * question-type and stem prefixes become title strings. Image files get unique names, and filter
 * beans are flattened into JSON objects keyed by each group's key_str. All methods are static and
 * keep no state. Most filter builders follow one pattern: skip groups whose items are null or
 * empty, take the first selected item of each group, and return "" when the filter or its group
 * list is null or empty.
 */
package com.talverio.util;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pep.evaluation.R;
import com.talverio.bean.BeanPaper;
import com.talverio.bean.BeanPaper.Children;
import com.talverio.bean.BeanPaper.Items3;
import com.talverio.bean.BeanPaper.Question;
import com.talverio.bean.JsonSeniorPaperCreateParam;
import com.talverio.bean.JsonSeniorPaperCreateParam.QuestionItem;
import com.talverio.bean.JsonStudentFilter;
import com.talverio.bean.JsonStudentWrFilter;
import com.talverio.bean.JsonSubmitExpend.JsonExpend;
import com.talverio.bean.JsonTeacherFilter;
import com.talverio.bean.JsonTeacherFilter.Group;
import com.talverio.bean.JsonTeacherFilter.Items;
import com.talverio.bean.JsonUpdateCandidate;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PaperFormatUtils {

    /**
     * 构建页码
     * 
     * @param pageIndex
     * @param length
     * @return x / y
     */
    public static SpannableStringBuilder buildPageNumberSpan(Context context,
            int pageIndex, int length) {
        // pageIndex is zero-based and is shown plus one, so pageIndex 2 with length 10 gives "3 /
        // 10".
        SpannableStringBuilder builder = new SpannableStringBuilder(
                String.valueOf(pageIndex + 1));
        int end = builder.length();
        builder.append(" / ");
        int start = builder.length();
        builder.append(String.valueOf(length));
        // end and start bracket the " / " separator. The current number (0..end) gets
        // question_title_current, the separator (end..start) gets question_title_sep_line, and the
        // total after start keeps the default colour.
        builder.setSpan(
                new ForegroundColorSpan(context.getResources().getColor(
                        R.color.question_title_current)), 0, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(
                new ForegroundColorSpan(context.getResources().getColor(
                        R.color.question_title_sep_line)), end, start,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * @param questionIndex
     * @param childIndex
     * @param questions
     * @param length
     * @return x / y
     */
    public static SpannableStringBuilder buildQuestionIndexSpan(
            Context context, int questionIndex, int childIndex,
            List<BeanPaper.Question> questions, int length) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // With no questions the result is an empty builder, so no "0 / n" is ever shown for an empty
        // list.
        if (questions == null || questions.isEmpty()) {
            return builder;
        }
        // The number shown is PaperUtils.getTagIdx plus one, while the total is length exactly as
        // passed in, not counted from questions. The spans then follow the same layout as
        // buildPageNumberSpan.
        builder.append(String.valueOf(PaperUtils.getTagIdx(questionIndex, childIndex,
                questions) + 1));
        int end = builder.length();
        builder.append(" / ");
        int start = builder.length();
        builder.append(String.valueOf(length));
        builder.setSpan(
                new ForegroundColorSpan(context.getResources().getColor(
                        R.color.question_title_current)), 0, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(
                new ForegroundColorSpan(context.getResources().getColor(
                        R.color.question_title_sep_line)), end, start,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * 题型标题
     * 
     * @param items
     * @return 一、
     */
    public static String buildItemTitle(BeanPaper.Items2 items) {
        StringBuilder sb = new StringBuilder();
        // Prefix and name are joined with no separator, and each part is skipped when null or
        // empty, so an item with neither gives "". items itself must not be null.
        if (!TextUtils.isEmpty(items.getName_prefix_format())) {
            sb.append(items.getName_prefix_format());
        }
        if (!TextUtils.isEmpty(items.getName())) {
            sb.append(items.getName());
        }
        return sb.toString();
    }

    /**
     * 题型标题
     * 
     * @param items
     * @return 一、
     */
    public static String buildItemPrefix(BeanPaper.Items3 items) {
        StringBuilder sb = new StringBuilder();
        // Only the prefix is used; an item without one gives "".
        if (!TextUtils.isEmpty(items.getName_prefix_format())) {
            sb.append(items.getName_prefix_format());
        }
        return sb.toString();
    }

    /**
     * 组合子题号
     * 
     * @param root
     * @param child
     * @return 1、
     */
    public static String joinNameParts(String root, String child) {
        // Cases: root "1" with child "2" gives "1.2", and root "1" with an empty child gives "1".
        // An empty root returns child exactly as passed, which can itself be empty or null.
        String title = child;
        if (!TextUtils.isEmpty(root)) {
            if (TextUtils.isEmpty(child)) {
                title = root;
            } else {
                title = root + "." + child;
            }
        }
        return title;
    }

    /**
     * 题干前缀
     * 
     * @param question
     */
    public static String buildStemPrefix(BeanPaper.Question question) {
        String childrenRootPrefix = "";
        // The first child's stem_prefix is used only when has_children is true and the child list
        // is non-empty; otherwise "" is passed. For example, a question prefix "3" with a first
        // child "1" gives "3.1", and a question with no children gives just its own prefix.
        if (question.getHas_children() && question.getChildren() != null
                && !question.getChildren().isEmpty()) {
            childrenRootPrefix = question.getChildren().get(0).getStem_prefix();
        }
        return joinNameParts(question.getStem_prefix(), childrenRootPrefix);
    }

    /**
     * Names have the form taskId_paperId_questionId_index_uuid.ext. A questionId of zero or less is
     * written as "dtk". The random UUID keeps repeated captures with the same ids from overwriting
     * each other. The extension is ".png" only when name ends in ".png"; any other name gets
     * ".jpg". name must not be null.
     */
    private static String buildImageFileName(int taskId, int paperId,
            int questionId, int index, String name) {
        StringBuilder sb = new StringBuilder();
        // Example: taskId 5, paperId 7, questionId 0, index 2 and name "a.png" give "5_7_dtk_2_"
        // followed by a random UUID and ".png".
        sb.append(taskId).append('_').append(paperId);
        if (questionId > 0) {
            sb.append('_').append(questionId);
        } else {
            sb.append('_').append("dtk");
        }
        sb.append('_').append(index);
        sb.append('_').append(UUID.randomUUID());
        if (name.endsWith(".png")) {
            sb.append(".png");
        } else {
            sb.append(".jpg");
        }
        return sb.toString();
    }

    public static File buildImageFile(File parent, int taskId, int paperId,
            int questionId, int index, String name) {
        // This only builds the File object under parent; nothing is created or written on disk
        // here.
        String filename = buildImageFileName(taskId, paperId, questionId, index,
                name);
        return new File(parent, filename);
    }

    public static String toFilterJson(JsonTeacherFilter jsonFilter) {
        // The result maps each group's key_str to the name of its first selected item. Groups with
        // no selection are left out, so a filter with nothing selected still returns "{}". When
        // two groups share a key_str, the later group replaces the earlier value.
        if (jsonFilter == null || jsonFilter.getGroup() == null
                || jsonFilter.getGroup().isEmpty()) {
            return "";
        }
        JsonObject textFieldValues = new JsonObject();
        for (Group group : jsonFilter.getGroup()) {
            if (group.getItems() == null || group.getItems().isEmpty()) {
                continue;
            }
            for (Items item : group.getItems()) {
                // The break keeps only the first selected item of each group, even if several are
                // selected.
                if (item.getSelected()) {
                    textFieldValues.addProperty(group.getKey_str(),
                            item.getName());
                    break;
                }
            }
        }
        if (textFieldValues != null) {
            return new Gson().toJson(textFieldValues);
        } else {
            return "";
        }
    }

    /**
     * Builds the same object as toFilterJson, then adds unit_id, so a filter with groups never
     * produces an empty object.
     */
    public static String toFilterJsonWithUnit(JsonTeacherFilter jsonFilter,
            int unitId) {
        if (jsonFilter == null || jsonFilter.getGroup() == null
                || jsonFilter.getGroup().isEmpty()) {
            return "";
        }
        JsonObject textFieldValues = new JsonObject();
        for (Group group : jsonFilter.getGroup()) {
            if (group.getItems() == null || group.getItems().isEmpty()) {
                continue;
            }
            for (Items item : group.getItems()) {
                if (item.getSelected()) {
                    textFieldValues.addProperty(group.getKey_str(),
                            item.getName());
                    break;
                }
            }
        }
        // unit_id is added after the groups, so it replaces any group whose key_str is "unit_id".
        // Example output: {"grade":"Three","unit_id":12}.
        textFieldValues.addProperty("unit_id", unitId);
        if (textFieldValues != null) {
            return new Gson().toJson(textFieldValues);
        } else {
            return "";
        }
    }

    /**
     * 教师筛选：将 key 相同的分组的选项替换为 srcGroup 的选项
     * 
     * @param jsonFilter
     * @param srcGroup
     */
    public static void mergeFilterGroup(JsonTeacherFilter jsonFilter, Group srcGroup) {
        // Every group whose key_str matches gets srcGroup's items, not just the first match. When
        // no key matches, nothing is added, and a null srcGroup or an empty key leaves the filter
        // unchanged.
        if (jsonFilter == null || jsonFilter.getGroup() == null
                || jsonFilter.getGroup().isEmpty()) {
            return;
        }
        if (srcGroup == null || TextUtils.isEmpty(srcGroup.getKey_str())) {
            return;
        }
        for (Group group : jsonFilter.getGroup()) {
            if (srcGroup.getKey_str().equals(group.getKey_str())) {
                group.setItems(srcGroup.getItems());
            }
        }
    }

    /**
     * Unlike the other filter builders, this one has no break. Every selected item in a group is
     * written, so with several selections the last one wins. The group matching idGroupKey is
     * stored under idKey as an int id, not as a name. idGroupKey must not be null.
     */
    public static String toFilterJsonWithIds(JsonTeacherFilter jsonFilter,
            String idGroupKey, String idKey) {
        if (jsonFilter == null || jsonFilter.getGroup() == null
                || jsonFilter.getGroup().isEmpty()) {
            return "";
        }
        JsonObject textFieldValues = new JsonObject();
        for (Group group : jsonFilter.getGroup()) {
            if (group.getItems() == null || group.getItems().isEmpty()) {
                continue;
            }
            for (Items item : group.getItems()) {
                if (item.getSelected()) {
                    // A missing or non-numeric id fails in Integer.parseInt and leaves id at 0,
                    // which is still written. So "42" is written as 42, and "abc" is written as 0.
                    if (idGroupKey.equals(group.getKey_str())) {
                        int id = 0;
                        try {
                            id = Integer.parseInt(item.getId());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        textFieldValues.addProperty(idKey, id);
                    } else {
                        textFieldValues.addProperty(group.getKey_str(),
                                item.getName());
                    }
                }
            }
        }
        if (textFieldValues != null) {
            return new Gson().toJson(textFieldValues);
        } else {
            return "";
        }
    }

    /**
     * Builds the same object as toFilterJson, with the list under "units".
     */
    public static String toFilterJsonWithUnits(JsonTeacherFilter jsonFilter,
            List<Integer> list) {
        if (jsonFilter == null || jsonFilter.getGroup() == null
                || jsonFilter.getGroup().isEmpty()) {
            return "";
        }
        JsonObject textFieldValues = new JsonObject();
        for (Group group : jsonFilter.getGroup()) {
            if (group.getItems() == null || group.getItems().isEmpty()) {
                continue;
            }
            for (Items item : group.getItems()) {
                if (item.getSelected()) {
                    textFieldValues.addProperty(group.getKey_str(),
                            item.getName());
                    break;
                }
            }
        }
        // A null list leaves out the key, while an empty list writes "units":[]. A list of 3 and 5
        // is written as "units":[3,5].
        if (list != null) {
            textFieldValues.add("units", new Gson().toJsonTree(list));
        }
        if (textFieldValues != null) {
            return new Gson().toJson(textFieldValues);
        } else {
            return "";
        }
    }

    /**
     * Exactly one space is always inserted, and null or empty parts become "". So ("a", null)
     * gives "a ", and (null, null) gives " ".
     */
    public static String joinWithSpace(String first, String second) {
        String start = TextUtils.isEmpty(first) ? "" : first;
        String end = TextUtils.isEmpty(second) ? "" : second;
        return start + " " + end;
    }

    /**
     * The result is a JSON array holding exactly one JsonUpdateCandidate for questionId and sign,
     * with score fixed at 1 and tsidx at 0.
     */
    public static String buildCandidateJson(int questionId, int sign) {
        List<JsonUpdateCandidate> dataList = new ArrayList<JsonUpdateCandidate>();

        {
            JsonUpdateCandidate data = new JsonUpdateCandidate();
            data.setQuestion_id(questionId);
            data.setScore(1);
            data.setSign(sign);
            data.setTsidx(0);
            dataList.add(data);
        }

        return new Gson().toJson(dataList);
    }

    /**
     * Builds a create request for a new paper from an existing one. Every question from
     * PaperUtils.collectItems3 is flattened into one list, and each gets score 1. An empty
     * question list, which comes from a null paper or a null result from collectItems3, makes the
     * result "".
     */
    public static String buildPaperCreateJson(BeanPaper beanPaper,
            String paperName) {
        JsonSeniorPaperCreateParam jsonData = new JsonSeniorPaperCreateParam();
        jsonData.setName(paperName);
        jsonData.setQuestions(new ArrayList<QuestionItem>());
        if (beanPaper != null) {
            List<Items3> items = PaperUtils.collectItems3(beanPaper);
            if (items != null) {
                List<Question> list = new ArrayList<Question>();
                for (Items3 items3 : items) {
                    if (items3 == null || items3.getItems() == null
                            || items3.getItems().isEmpty()) {
                        continue;
                    }
                    list.addAll(items3.getItems());
                }
                // Every Items3 had null or empty items, so no request is built.
                if (list == null || list.isEmpty()) {
                    return "";
                }
                for (Question question : list) {
                    // A question with children contributes each child's id in place of its own. So
                    // a question A with children c1 and c2, followed by a plain question B, gives
                    // ids c1, c2, B in that order.
                    if (question.getHas_children()
                            && question.getChildren() != null
                            && !question.getChildren().isEmpty()) {
                        for (Children children : question.getChildren()) {
                            QuestionItem item = new QuestionItem();
                            item.setQuestion_id(children.getId());
                            item.setScore(1);
                            jsonData.getQuestions().add(item);
                        }
                    } else {
                        QuestionItem item = new QuestionItem();
                        item.setQuestion_id(question.getId());
                        item.setScore(1);
                        jsonData.getQuestions().add(item);
                    }
                }
            }
        }
        String data_json = "";
        if (!jsonData.getQuestions().isEmpty()) {
            data_json = new Gson().toJson(jsonData);
        }
        return data_json;
    }

    public static String formatScore(float score) {
        // "%.2f" always gives two decimals, rounded, in the default locale. So 3.0 becomes "3.00"
        // and then "3" after trimming, 2.5 stays "2.50", and 2.456 becomes "2.46". Only a "."
        // separator is trimmed.
        String text = String.format("%.2f", score);
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        if (text.endsWith(".0")) {
            text = text.substring(0, text.length() - 2);
        } else if (text.endsWith(".00")) {
            text = text.substring(0, text.length() - 3);
        }
        return text;
    }

    public static int parseColorOrBlack(String text) {
        // Color.BLACK is returned whenever parseColor throws, for example on null, an empty string
        // or an unknown colour name.
        int color = Color.BLACK;
        try {
            color = Color.parseColor(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return color;
    }

    /**
     * Builds "name\nscore". The colour and the xsmall size apply only to the score after the
     * newline. color is a colour value, not a resource id.
     */
    public static SpannableStringBuilder buildScoreSpan(Context context,
            String name, float score, int color) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // Example: name "Math" with score 3.0 gives "Math\n3", and the colour and size spans cover
        // only "3".
        builder.append(name).append('\n');
        int start = builder.length();
        builder.append(formatScore(score));
        int end = builder.length();
        builder.setSpan(new ForegroundColorSpan(color), start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(
                new AbsoluteSizeSpan(context.getResources()
                        .getDimensionPixelSize(R.dimen.text_size_xsmall)),
                start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    public static SpannableStringBuilder buildNumberLabelSpan(Context context,
            int number, String name, int color) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // The colour and the xlarge size cover only the digits. Two spaces then separate the
        // unstyled name, so 12 with "Group" gives "12  Group", with spans covering 0..2.
        builder.append(number + "");
        int end = builder.length();
        builder.append("  ").append(name);
        builder.setSpan(
                new ForegroundColorSpan(color),
                0,
                end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
        builder.setSpan(
                new AbsoluteSizeSpan(context.getResources()
                        .getDimensionPixelSize(R.dimen.text_size_xlarge)), 0,
                end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    public static String joinSelectedStudentFilters(
            JsonStudentFilter jsonFilter) {
        // Each group adds a space followed by its first selected name, in group order. The final
        // trim removes the leading space, so groups selecting "Grade 3" and "Class 2" give "Grade
        // 3 Class 2". Nothing selected gives "".
        String filterVal = "";
        if (jsonFilter == null || jsonFilter.getStudentInfo() == null
                || jsonFilter.getStudentInfo().getFilters() == null
                || jsonFilter.getStudentInfo().getFilters().isEmpty()) {
            return filterVal;
        }
        for (Group group : jsonFilter.getStudentInfo().getFilters()) {
            if (group.getItems() == null || group.getItems().isEmpty()) {
                continue;
            }
            for (Items item : group.getItems()) {
                if (item.getSelected()) {
                    filterVal += " " + item.getName();
                    break;
                }
            }
        }
        return filterVal.trim();
    }

    public static String joinStudentFiltersByKeys(JsonStudentFilter jsonFilter,
            String key1, String key2) {
        String filterVal = "";
        if (jsonFilter == null || jsonFilter.getStudentInfo() == null
                || jsonFilter.getStudentInfo().getFilters() == null
                || jsonFilter.getStudentInfo().getFilters().isEmpty()) {
            return filterVal;
        }
        for (Group group : jsonFilter.getStudentInfo().getFilters()) {
            // Only groups whose key_str equals key1 or key2 are read, and both keys must be
            // non-null. The names follow the order of the filter list, not the order of the keys.
            if (!key1.equals(group.getKey_str())
                    && !key2.equals(group.getKey_str())) {
                continue;
            }
            if (group.getItems() == null || group.getItems().isEmpty()) {
                continue;
            }
            for (Items item : group.getItems()) {
                if (item.getSelected()) {
                    filterVal += " " + item.getName();
                    break;
                }
            }
        }
        return filterVal.trim();
    }

    public static String joinWrFilters(JsonStudentWrFilter jsonFilter,
            String sep) {
        String filterVal = "";
        if (jsonFilter == null || jsonFilter.getRet_map() == null
                || jsonFilter.getRet_map().isEmpty()) {
            return filterVal;
        }
        for (Group group : jsonFilter.getRet_map()) {
            if (group.getItems() == null || group.getItems().isEmpty()) {
                continue;
            }
            for (Items item : group.getItems()) {
                if (item.getSelected()) {
                    // sep goes before every name, and trim strips only whitespace. So with sep ","
                    // and names A and B the result is ",A,B", while with sep " " the leading space
                    // is removed.
                    filterVal += sep + item.getName();
                    break;
                }
            }
        }
        return filterVal.trim();
    }

    public static String toWrFilterJson(JsonStudentWrFilter jsonFilter) {

        if (jsonFilter == null || jsonFilter.getRet_map() == null
                || jsonFilter.getRet_map().isEmpty()) {
            return "";
        }
        JsonObject textFieldValues = new JsonObject();
        // selected records whether any group had a selection. Unlike the other JSON builders, this
        // one returns "" rather than "{}" when nothing is selected.
        boolean selected = false;
        for (Group group : jsonFilter.getRet_map()) {
            if (group.getItems() == null || group.getItems().isEmpty()) {
                continue;
            }
            for (Items item : group.getItems()) {
                if (item.getSelected()) {
                    textFieldValues.addProperty(group.getKey_str(),
                            item.getName());
                    selected = true;
                    break;
                }
            }
        }
        if (textFieldValues != null && selected) {
            return new Gson().toJson(textFieldValues);
        } else {
            return "";
        }
    }

    /**
     * Works like toFilterJson but reads groups from getStudentInfo().getFilters(). A filter with
     * nothing selected gives "{}".
     */
    public static String toStudentFilterJson(JsonStudentFilter jsonFilter) {
        if (jsonFilter == null || jsonFilter.getStudentInfo() == null
                || jsonFilter.getStudentInfo().getFilters() == null
                || jsonFilter.getStudentInfo().getFilters().isEmpty()) {
            return "";
        }
        JsonObject textFieldValues = new JsonObject();
        for (Group group : jsonFilter.getStudentInfo().getFilters()) {
            if (group.getItems() == null || group.getItems().isEmpty()) {
                continue;
            }
            for (Items item : group.getItems()) {
                if (item.getSelected()) {
                    textFieldValues.addProperty(group.getKey_str(),
                            item.getName());
                    break;
                }
            }
        }
        if (textFieldValues != null) {
            return new Gson().toJson(textFieldValues);
        } else {
            return "";
        }
    }

    public static String getSelectedStudentFilter(JsonStudentFilter jsonFilter,
            String key) {
        String value = "";
        if (jsonFilter == null || jsonFilter.getStudentInfo() == null
                || jsonFilter.getStudentInfo().getFilters() == null
                || jsonFilter.getStudentInfo().getFilters().isEmpty()) {
            return value;
        }
        // The scan does not stop at the first matching group. If several groups share key, the
        // last one with a selection decides the value, and "" means no match or no selection. key
        // must not be null.
        for (Group group : jsonFilter.getStudentInfo().getFilters()) {
            if (!key.equals(group.getKey_str())) {
                continue;
            }
            if (group.getItems() == null || group.getItems().isEmpty()) {
                continue;
            }
            for (Items item : group.getItems()) {
                if (item.getSelected()) {
                    value = item.getName();
                    break;
                }
            }
        }
        return value;
    }

    public static String getSelectedWrFilter(JsonStudentWrFilter jsonFilter,
            String key) {
        String value = "";
        if (jsonFilter == null || jsonFilter.getRet_map() == null
                || jsonFilter.getRet_map().isEmpty()) {
            return value;
        }
        // Works like getSelectedStudentFilter but reads ret_map. When several groups share key,
        // the last selected one wins, and key must not be null.
        for (Group group : jsonFilter.getRet_map()) {
            if (!key.equals(group.getKey_str())) {
                continue;
            }
            if (group.getItems() == null || group.getItems().isEmpty()) {
                continue;
            }
            for (Items item : group.getItems()) {
                if (item.getSelected()) {
                    value = item.getName();
                    break;
                }
            }
        }
        return value;
    }

    /**
     * The colour and size spans cover " value " between text and label. The int value is written
     * out as decimal digits.
     */
    public static SpannableStringBuilder buildLabeledSpan(String text,
            String label, int value, int textColor, int textSize) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        int start = builder.length();
        // Example: text "Ranked", value 3 and label "th" give "Ranked 3 th", and the spans cover "
        // 3 " at 6..9. textSize is in pixels, as AbsoluteSizeSpan(int) expects.
        builder.append(" " + value + " "); 
        int end = builder.length();
        builder.append(label);
        builder.setSpan(
                new ForegroundColorSpan(textColor),
                start,
                end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(textSize), start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Styles only the " value " segment between text and label. The label keeps the default style.
     */
    public static SpannableStringBuilder buildLabeledSpanWithText(String text,
            String label, String value, int textColor, int textSize) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        int start = builder.length();
        // A null value is appended as the text "null" by string concatenation. textSize is in
        // pixels.
        builder.append(" " + value + " "); 
        int end = builder.length();
        builder.append(label);
        builder.setSpan(new ForegroundColorSpan(textColor), start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(textSize), start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Shrinks only the appended extra to xsmall size. textSizeId has no effect here.
     */
    public static SpannableStringBuilder buildSizedSpan(Context context,
            String text, String extra, int textSizeId) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        int start = builder.length();
        builder.append(extra);
        int end = builder.length();

        // text keeps its default size, and the span runs from the end of text to the end of extra.
        builder.setSpan(
                new AbsoluteSizeSpan(context.getResources()
                        .getDimensionPixelSize(R.dimen.text_size_xsmall)),
                start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    public static SpannableStringBuilder buildColoredSpan(String text,
            String extra, int color, int textSize) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        int start = builder.length();
        builder.append(extra);
        int end = builder.length();
        // The two styles are split: the colour covers text (0..start) and the pixel size covers
        // extra (start..end). In buildLabeledSpan both styles fall on the same segment.
        builder.setSpan(new ForegroundColorSpan(color), 0, start,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(textSize), start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    } 

    /**
     * Starts like toFilterJsonWithUnit, then adds "text" and serializes expends under "files". A
     * null expends list leaves out "files".
     */
    public static String toSubmitExpendJson(JsonTeacherFilter jsonFilter,
            int unitId, String uploadName, String text, List<JsonExpend> expends) {
        if (jsonFilter == null || jsonFilter.getGroup() == null
                || jsonFilter.getGroup().isEmpty()) {
            return "";
        }
        JsonObject textFieldValues = new JsonObject();
        for (Group group : jsonFilter.getGroup()) {
            if (group.getItems() == null || group.getItems().isEmpty()) {
                continue;
            }
            for (Items item : group.getItems()) {
                if (item.getSelected()) {
                    textFieldValues.addProperty(group.getKey_str(),
                            item.getName());
                    break;
                }
            }
        }
        // unit_id and text are written after the groups, so they replace any group values with the
        // same key_str.
        textFieldValues.addProperty("unit_id", unitId);
        textFieldValues.addProperty("text", text);
        if (expends != null) {
            textFieldValues.add("files", new Gson().toJsonTree(expends));
        }
        if (textFieldValues != null) {
            return new Gson().toJson(textFieldValues);
        } else {
            return "";
        }
    }
}
