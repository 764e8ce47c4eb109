/*
 * Grades answers on a paper and walks its nesting of BeanPaper, Items1, Items2, Items3, Question
 * and Children. Choice questions are right only when the selection matches the correct flags
 * exactly. Fill-in blanks are compared against one standard answer or a list of them, with an
 * optional case-insensitive mode that also maps full-width punctuation to ASCII. The tree helpers
 * flatten the questions, look up names, tag indexes and types, and change the paper in place
 * through replaceQuestion, updateChildren and the has_children reset in flattenQuestions, so
 * callers see those changes through the BeanPaper they passed in.
 */
package com.talverio.util;

import android.text.TextUtils;

import com.talverio.bean.BeanPaper;

import java.util.ArrayList;
import java.util.List;

public class PaperUtils {

    /**
     * Each option's selected flag must equal its correct flag; e.g. with A and C correct,
     * selecting only A fails at C and selecting A, B and C fails at B. A null or empty list counts
     * as wrong.
     */
    public static boolean isChoiceCorrect(List<BeanPaper.Options> options) {
        if (options == null || options.isEmpty()) return false;
        for (BeanPaper.Options option : options) {
            if (option.getIs_correct() && !option.getIs_selected())
                return false;
            if (!option.getIs_correct() && option.getIs_selected())
                return false;
        }
        return true;
    }

    /**
     * Every blank must pass isAnswerCorrect; the first wrong one ends the loop, and a null or
     * empty list counts as wrong.
     */
    public static boolean isAllAnswersCorrect(List<BeanPaper.Options_adv> options_advs) {
        if (options_advs == null || options_advs.isEmpty()) return false;
        for (BeanPaper.Options_adv options_adv : options_advs) {
            if (!isAnswerCorrect(options_adv)) return false;
        }
        return true;
    }

    /**
     * 判断单个填空项答案是否正确
     */
    public static boolean isAnswerCorrect(BeanPaper.Options_adv options_adv) {
        // Only the user's answer is trimmed; the standard is compared as stored, so " abc "
        // matches a standard "abc" but a standard with spaces around it does not match a trimmed
        // answer.
        String standard_answer = options_adv.getAnswer_standard();
        String user_answer = JsonUtil.getUserAnswerText(options_adv);
        if (!TextUtils.isEmpty(user_answer)) {
            user_answer = user_answer.trim();
        }
        // A non-empty list of standards takes priority over the single standard answer, and each
        // list entry carries its own case-sensitivity flag.
        if (options_adv.getAnswer_standard_list() != null &&
                !options_adv.getAnswer_standard_list().isEmpty()) {
            if (!matchesAnyStandard(user_answer, options_adv.getAnswer_standard_list())) {
                return false;
            }
        } else if (TextUtils.isEmpty(standard_answer) ||
                !isAnswerMatch(options_adv.getIs_answer_cs(), standard_answer, user_answer)) {
            return false;
        }
        return true;
    }

    /**
     * Returns true on the first entry that accepts the answer; an answer matching any one entry is
     * enough.
     */
    private static boolean matchesAnyStandard(String user_answer, List<BeanPaper.Answer_standard_item> list) {
        for (BeanPaper.Answer_standard_item item : list) {
            if (isAnswerMatch(item.getIs_answer_cs(), item.getAnswer_standard(), user_answer)) {
                return true;
            }
        }
        return false;
    }

    // true as soon as any option has a non-empty standard answer
    public static boolean hasAllStandardAnswers(List<BeanPaper.Options_adv> options_advs) {
        if (options_advs == null || options_advs.isEmpty()) return false;
        for (BeanPaper.Options_adv options_adv : options_advs) {
            if (!TextUtils.isEmpty(options_adv.getAnswer_standard())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The case-sensitive branch compares the raw strings exactly, with no punctuation mapping. The
     * case-insensitive branch maps both sides first, e.g. "（A）" and "(a)" both become "(A)" and
     * "(a)" and then match. A null answer matches in neither branch.
     */
    private static boolean isAnswerMatch(boolean is_answer_case_sensitive, String standard, String answer) {
        return (is_answer_case_sensitive && standard.equals(answer))
                || (!is_answer_case_sensitive && normalizePunctuation(standard).equalsIgnoreCase(normalizePunctuation(answer)));
    }

    /**
     * Null or empty input is returned unchanged. Each full-width sign at index i is replaced by
     * the ASCII sign at the same index, so the two arrays must stay the same length and in the
     * same order.
     */
    public static String normalizePunctuation(String str) {
        String resultStr = str;
        if (!TextUtils.isEmpty(str)) {
            String[] cn_sign = new String[]{"。", "？", "！", "；", "（", "）", "【", "】", "「", "」", "“", "”", "，", "、", "－", "—", "＜", "＝", "＞"};
            String[] en_sign = new String[]{".", "?", "!", ";", "(", ")", "[", "]", "{", "}", "\"", "\"", ",", "\\\\", "-", "-", "<", "=", ">"};
            for (int i = 0; i < cn_sign.length; i++) {
                // replaceAll treats the first argument as a regex and the second as a replacement
                // string, so the four backslashes in the Java source give one literal backslash in
                // the output.
                resultStr = resultStr.replaceAll(cn_sign[i], en_sign[i]);
            }
        }
        return resultStr;
    }

    /**
     * Returns the prefix and name of the first group that holds a question with this id, or an
     * empty string if no group does.
     */
    public static String findQuestionNamePrefix(List<BeanPaper.Items1> list, int questionId) {
        if (list == null || list.isEmpty()) return "";
        for (BeanPaper.Items1 items1 : list) {
            if (items1 == null) continue;
            for (BeanPaper.Items2 items2 : items1.getItems()) {
                if (items2.getItems() == null || items2.getItems().isEmpty()) continue;
                for (BeanPaper.Items3 items3 : items2.getItems()) {
                    // A null items3 entry is skipped before its prefix is built.
                    if (items3 == null || items3.getItems() == null || items3.getItems().isEmpty())
                        continue;
                    // Concatenates the prefix format and the name as stored, in the same way as
                    // getItemFullName.
                    final String questionNamePrefix = items3.getName_prefix_format() + items3.getName();
                    for (BeanPaper.Question question : items3.getItems()) {
                        if (question.getId() == questionId) {
                            return questionNamePrefix;
                        }
                    }
                }
            }
        }
        return "";
    }

    /**
     * String concatenation turns a null prefix format or name into the text "null".
     */
    public static String getItemFullName(BeanPaper.Items3 current_paper_items3) {
        return current_paper_items3.getName_prefix_format() + current_paper_items3.getName();
    }

    /**
     * Returns 0 whenever the indexes do not point at an entry, so a missing entry and a real tag
     * index of 0 look the same to the caller.
     */
    public static int getTagIdx(int question_idx, int child_idx, List<BeanPaper.Question> flat_questions) {
        int tagIdx = 0;
        int question_count = flat_questions.size();
        if (question_idx < 0 || question_idx >= question_count || child_idx < 0) {
            return tagIdx;
        }
        BeanPaper.Question question = flat_questions.get(question_idx);
        if (question == null) return tagIdx;
        if (question.getHas_children() && question.getChildren() != null
                && !question.getChildren().isEmpty()) {
            if (child_idx >= 0 && child_idx < question.getChildren().size()) {
                BeanPaper.Children child = question.getChildren().get(child_idx);
                tagIdx = child != null ? child.getTagIdx() : 0;
            }
        } else if (child_idx == 0) {
            tagIdx = question.getTagIdx();
        }
        return tagIdx;
    }

    /**
     * Returns null for a null question, for missing or empty children, or for an index outside the
     * list.
     */
    public static BeanPaper.Children getChildAt(BeanPaper.Question question, int index) {
        if (question == null || question.getChildren() == null || question.getChildren().isEmpty()) {
            return null;
        }
        if (index < 0 || index >= question.getChildren().size()) {
            return null;
        }
        return question.getChildren().get(index);
    }

    /**
     * Uses the question's own children_idx to pick the current child; if it is out of range, or
     * the child there is null, the question's own type is returned.
     */
    public static int getQuestionType(BeanPaper.Question question) {
        if (question.getHas_children() && question.getChildren() != null
                && !question.getChildren().isEmpty()) {
            int idx = question.getChildren_idx();
            if (idx >= 0 && idx < question.getChildren().size()) {
                BeanPaper.Children child = question.getChildren().get(idx);
                if (child != null) {
                    return child.getType();
                }
            }
        }
        return question.getType();
    }

    /**
     * Returns null when the paper is null or has no top-level items, and an empty list when no
     * group holds questions; the order follows the groups' order in the paper.
     */
    public static List<BeanPaper.Question> flattenQuestions(BeanPaper bean_paper) {
        List<BeanPaper.Items3> items3_list = collectItems3(bean_paper);
        if (items3_list == null) return null;
        List<BeanPaper.Question> flat_questions = new ArrayList<BeanPaper.Question>();
        for (BeanPaper.Items3 items3 : items3_list) {
            if (items3 == null || items3.getItems() == null
                    || items3.getItems().isEmpty()) continue;
            // Each group's full name is handed to NetworkUtils.fillMissingTitle3rd together with
            // its questions before they are added.
            NetworkUtils.fillMissingTitle3rd(items3.getItems(), getItemFullName(items3));
            flat_questions.addAll(items3.getItems());
        }
        if (flat_questions != null && !flat_questions.isEmpty())
            for (BeanPaper.Question question : flat_questions) {
                // Questions with children_type 2 are marked as having no children, so getTagIdx,
                // getQuestionType and the child lookups then treat them as plain questions.
                if (question.getChildren_type() == 2) {
                    question.setHas_children(false);
                }
            }
        return flat_questions;
    }

    /**
     * The incoming question's id is changed to the target id so that indexOf, which relies on the
     * question's equality, can locate the stored question; the original id is restored on return,
     * whether or not a match is found. The method always returns null.
     */
    public static BeanPaper.Question replaceQuestion(BeanPaper bean_paper,
                                                     int question_id,
                                                     BeanPaper.Question question) {
        List<BeanPaper.Items1> items1_list = bean_paper.getItems();
        final int origin_question_id = question.getId();
        if (items1_list == null || items1_list.isEmpty()) return null;
        question.setId(question_id);
        for (BeanPaper.Items1 items1 : items1_list) {
            List<BeanPaper.Items2> items2_list = items1.getItems();
            if (items2_list == null || items2_list.isEmpty()) continue;
            for (BeanPaper.Items2 items2 : items2_list) {
                List<BeanPaper.Items3> items3_list = items2.getItems();
                if (items3_list == null || items3_list.isEmpty()) continue;
                for (BeanPaper.Items3 items3 : items3_list) {
                    List<BeanPaper.Question> questions = items3.getItems();
                    if (questions == null || questions.isEmpty()) continue;
                    // After the first match the id has already been restored, so the groups
                    // searched after that use the original id rather than question_id.
                    final int question_idx = questions.indexOf(question);
                    if (question_idx >= 0 && question_idx < questions.size()) {
                        question.setId(origin_question_id);
                        // Removing at the found index and inserting at the same index keeps the
                        // question in its original position within the group.
                        questions.remove(question_idx);
                        questions.add(question_idx, question);
                    }
                }
            }
        }
        question.setId(origin_question_id);
        return null;
    }

    /**
     * Every child with a matching id, in every question that has children, receives a copy of the
     * given child's data; the break only stops the search inside one question. The return value is
     * null on every path, so the change is seen only through the mutated paper.
     */
    public static BeanPaper.Question updateChildren(BeanPaper bean_paper,
                                                    int children_id,
                                                    BeanPaper.Children copy_from_children) {
        List<BeanPaper.Items1> items1_list = bean_paper.getItems();
        if (items1_list == null || items1_list.isEmpty()) return null;
        for (BeanPaper.Items1 items1 : items1_list) {
            List<BeanPaper.Items2> items2_list = items1.getItems();
            if (items2_list == null || items2_list.isEmpty()) continue;
            for (BeanPaper.Items2 items2 : items2_list) {
                List<BeanPaper.Items3> items3_list = items2.getItems();
                if (items3_list == null || items3_list.isEmpty()) continue;
                for (BeanPaper.Items3 items3 : items3_list) {
                    List<BeanPaper.Question> questions = items3.getItems();
                    if (questions == null || questions.isEmpty()) continue;
                    for (BeanPaper.Question question : questions) {
                        if (question.getHas_children() &&
                                question.getChildren() != null
                                && !question.getChildren().isEmpty()) {
                            for (BeanPaper.Children children : question.getChildren()) {
                                if (children.getId() == children_id) {
                                    children.copy(copy_from_children);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the first child or question with this id in paper order, or null if none matches.
     */
    public static BeanPaper.Children findChildOrQuestion(BeanPaper bean_paper,
                                                         int id) {
        List<BeanPaper.Items1> items1_list = bean_paper.getItems();
        if (items1_list == null || items1_list.isEmpty()) return null;
        for (BeanPaper.Items1 items1 : items1_list) {
            List<BeanPaper.Items2> items2_list = items1.getItems();
            if (items2_list == null || items2_list.isEmpty()) continue;
            for (BeanPaper.Items2 items2 : items2_list) {
                List<BeanPaper.Items3> items3_list = items2.getItems();
                if (items3_list == null || items3_list.isEmpty()) continue;
                for (BeanPaper.Items3 items3 : items3_list) {
                    List<BeanPaper.Question> questions = items3.getItems();
                    if (questions == null || questions.isEmpty()) continue;
                    for (BeanPaper.Question question : questions) {
                        // The assignment compiles only because Question is a subtype of Children,
                        // which lets a question be returned through the same type.
                        BeanPaper.Children child_or_question = question;
                        // When a question has children, only its children are compared against the
                        // id; the question's own id is checked only when it has no usable
                        // children.
                        if (question.getHas_children() &&
                                question.getChildren() != null
                                && !question.getChildren().isEmpty()) {
                            for (BeanPaper.Children children : question.getChildren()) {
                                if (children.getId() == id) {
                                    return children;
                                }
                            }
                        } else if (question.getId() == id) {
                            return child_or_question;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns null for a null paper or one without top-level items; otherwise a new list of every
     * group, skipping null entries and empty branches at the first two levels.
     */
    public static List<BeanPaper.Items3> collectItems3(BeanPaper bean_paper) {
        if (bean_paper == null) return null;
        List<BeanPaper.Items1> items1_list = bean_paper.getItems();
        if (items1_list == null || items1_list.isEmpty()) return null;
        List<BeanPaper.Items3> items3_list = new ArrayList<BeanPaper.Items3>();
        for (BeanPaper.Items1 items1 : items1_list) {
            if (items1 == null) {
                continue;
            }
            List<BeanPaper.Items2> items2_list = items1.getItems();
            if (items2_list == null || items2_list.isEmpty()) continue;
            for (BeanPaper.Items2 items2 : items2_list) {
                if (items2 == null || items2.getItems() == null
                        || items2.getItems().isEmpty()) continue;
                items3_list.addAll(items2.getItems());
            }
        }
        return items3_list;
    }
}
