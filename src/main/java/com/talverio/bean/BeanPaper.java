/*
 * Holds an exam paper decoded from JSON by Gson, and each field name is the JSON key it reads. The
 * tree runs from the paper through Items1, Items2 and Items3 down to Question, and a Question may
 * hold its own list of Children. Each question node carries stem text, resources, options and
 * graded answer data such as Options_adv with its User_answered. parseBeanPaper turns a string
 * into the tree, and the two copy methods move one node's field values onto another while sharing
 * its lists. Question nodes are compared and hashed by id alone.
 */
package com.talverio.bean;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson sets the paper fields below directly from keys of the same names with no checks, so every
 * value keeps whatever range the JSON gave it.
 */
public class BeanPaper {
    private Title title;
    private List<String> explain;
    private String name_prefix;
    private String name_prefix_format;
    /**
     * This is the root of the four-level nesting. Gson picks each level's class from the element
     * type of each List, so changing one of those types changes which class a JSON array becomes.
     */
    private List<Items1> items;
    private int id;
    private String name;
    private int task_status;
    /**
     * sec_need and sec_used are independent ints; no code here compares them or keeps sec_used
     * within sec_need.
     */
    private int sec_need;
    private int sec_used;
    private boolean show_answer;
    /**
     * score_got and score_total are doubles taken straight from JSON; nothing here keeps score_got
     * at or below score_total, or derives score_percent from them.
     */
    private double score_got;
    private double score_total;
    private String version_code_str;
    /**
     * This is an int, so a fractional JSON value such as 85.5 makes Gson throw, and parseBeanPaper
     * then returns null for the whole paper. The same holds for the other int fields.
     */
    private int score_percent;

    /**
     * Holds one entry of Children.image_paths_adv as two strings, stored exactly as given with no
     * path checks.
     */
    public class Image_paths_adv {
        private String answer_bg;
        private String correct_fg;

        public String getAnswer_bg() {
            return answer_bg;
        }

        public void setAnswer_bg(String answer_bg) {
            this.answer_bg = answer_bg;
        }

        public String getCorrect_fg() {
            return correct_fg;
        }

        public void setCorrect_fg(String correct_fg) {
            this.correct_fg = correct_fg;
        }
    }

    /**
     * One element of Options_adv.answer_standard_list, holding the same pair of values as the
     * single answer_standard and is_answer_cs fields on Options_adv, but once per list entry.
     */
    public class Answer_standard_item {

        private String answer_standard;
        private boolean is_answer_cs;

        public String getAnswer_standard() {
            return answer_standard;
        }

        public void setAnswer_standard(String answer_standard) {
            this.answer_standard = answer_standard;
        }

        public boolean getIs_answer_cs() {
            return is_answer_cs;
        }

        public void setIs_answer_cs(boolean is_answer_cs) {
            this.is_answer_cs = is_answer_cs;
        }
    }

    /**
     * Static nested class, so it can be created without an enclosing BeanPaper. Children and
     * Question are static too; the other nested beans here are inner classes and need an outer
     * instance.
     */
    public static class User_answered {
        private int id;
        private int duration;
        private boolean is_correct;
        private String answered_text;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public boolean getIs_correct() {
            return is_correct;
        }

        public void setIs_correct(boolean is_correct) {
            this.is_correct = is_correct;
        }

        public String getAnswered_text() {
            return answered_text;
        }

        public void setAnswered_text(String answered_text) {
            this.answered_text = answered_text;
        }
    }

    /**
     * Per-option answer record of a question: the expected answer, reference text, the answered
     * record in user_answered and an optional list of accepted answers. None of the object fields
     * has an initializer, so each stays null when its key is absent.
     */
    public class Options_adv {
        private int id;
        private String answer_standard;
        private boolean is_answer_cs;
        private String answer_reference;
        private User_answered user_answered;
        private List<Answer_standard_item> answer_standard_list;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getAnswer_standard() {
            return answer_standard;
        }

        public void setAnswer_standard(String answer_standard) {
            this.answer_standard = answer_standard;
        }

        public boolean getIs_answer_cs() {
            return is_answer_cs;
        }

        public void setIs_answer_cs(boolean is_answer_cs) {
            this.is_answer_cs = is_answer_cs;
        }

        public String getAnswer_reference() {
            return answer_reference;
        }

        public void setAnswer_reference(String answer_reference) {
            this.answer_reference = answer_reference;
        }

        public User_answered getUser_answered() {
            return user_answered;
        }

        public void setUser_answered(User_answered user_answered) {
            this.user_answered = user_answered;
        }

        public List<Answer_standard_item> getAnswer_standard_list() {
            return answer_standard_list;
        }

        public void setAnswer_standard_list(List<Answer_standard_item> answer_standard_list) {
            this.answer_standard_list = answer_standard_list;
        }
    }

    /**
     * One resource attached to a stem. type_id is kept as a plain int and the text and the three
     * URI strings sit side by side, so any of them may be null when the JSON leaves it out.
     */
    public class Stem_resource_adv {
        private int id;
        private int type_id;
        private String text;
        private String uri_image;
        private String uri_video;
        private String uri_audio;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getType_id() {
            return type_id;
        }

        public void setType_id(int type_id) {
            this.type_id = type_id;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getUri_image() {
            return uri_image;
        }

        public void setUri_image(String uri_image) {
            this.uri_image = uri_image;
        }

        public String getUri_video() {
            return uri_video;
        }

        public void setUri_video(String uri_video) {
            this.uri_video = uri_video;
        }

        public String getUri_audio() {
            return uri_audio;
        }

        public void setUri_audio(String uri_audio) {
            this.uri_audio = uri_audio;
        }
    }

    /**
     * type is a String here, while Children.type is an int, so the two are not interchangeable.
     */
    public class Title {
        private int id;
        private String name;
        private String type;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Question node used both for the sub-questions inside Question.children and, through
     * Question, for the entries of Items3.
     */
    public static class Children {

        private String stem_tag;
        private String stem_prefix;
        private String stem_prefix_format; // prefix format
        private int id;
        private String name; // 题目
        private int type;
        private int option_type;
        private String stem; // 大题
        private List<String> stem_img; // 大题图片
        private List<Options> options; // 选项
        private double score;
        private List<String> answer_lines; // 提供的空行数
        private List<String> answer_standard;
        private List<String> answer_reference;
        private String teacher_comment;
        /**
         * This starts as an empty list so that JSON without this key still gives a non-null list,
         * because Gson runs the public no-arg constructor. An explicit JSON null, or a copy from a
         * node holding null, replaces it with null.
         */
        private List<String> image_paths = new ArrayList<>();
        private double score_got;
        /**
         * Unlike image_paths, this list and the other list fields without an initializer stay null
         * when the key is absent, so callers must check for null before iterating.
         */
        private List<Stem_resource_adv> stem_resource_adv; // 大题资源
        private String reslove_text; // 答案解析
        private List<Options_adv> options_adv;
        private boolean stem_has_table; // stem含有表格
        private int tagIdx;
        /**
         * This has the same empty-list default as image_paths, and it is replaced in the same
         * cases.
         */
        private List<Image_paths_adv> image_paths_adv = new ArrayList<>();
        private boolean has_correctted; // 是否做了订正
        private boolean is_objective; // 是否客观题 true 客观题 false 主观题

        public Children() {
        }

        /**
         * Sets every field of this node from the given node through the setters, id included, so
         * afterwards this node equals the source. List fields are assigned by reference, so both
         * nodes share the same lists, and adding an option to one shows up on the other. A null
         * argument throws NullPointerException at the first getter.
         */
        public void copy(Children children) {
            setType(children.getType());
            setOption_type(children.getOption_type());
            setStem(children.getStem());
            setStem_img(children.getStem_img());
            setScore(children.getScore());
            setAnswer_lines(children.getAnswer_lines());
            setStem_prefix(children.getStem_prefix());
            setStem_prefix_format(children.getStem_prefix_format());
            setStem_tag(children.getStem_tag());
            setOptions(children.getOptions());
            setId(children.getId());
            setName(children.getName());
            setAnswer_standard(children.getAnswer_standard());
            setAnswer_reference(children.getAnswer_reference());
            setTeacher_comment(children.getTeacher_comment());
            setImage_paths(children.getImage_paths());
            setScore_got(children.getScore_got());
            setStem_resource_adv(children.getStem_resource_adv());
            setReslove_text(children.getReslove_text());
            setOptions_adv(children.getOptions_adv());
            setStem_has_table(children.getStem_has_table());
            setTagIdx(children.getTagIdx());
            setImage_paths_adv(children.getImage_paths_adv());
            setHas_correctted(children.getHas_correctted());
            setIs_objective(children.getIs_objective());
        }

        /**
         * Identity is the id alone: two Children with the same id are equal whatever their
         * content, and hash alike. Null or another type is not equal.
         */
        @Override
        public boolean equals(Object obj) {
            return obj instanceof Children && getId() == ((Children)obj).getId();
        }

        /**
         * Equal ids give equal hashes, which keeps hashing consistent with equals. A HashSet given
         * two nodes with id 7 and different stems keeps only the first. Changing the id of a node
         * already in a hash collection leaves it in its old bucket, so later lookups miss it.
         */
        @Override
        public int hashCode() {
            return getId();
        }

        public boolean getStem_has_table() {
            return stem_has_table;
        }

        public void setStem_has_table(boolean stem_has_table) {
            this.stem_has_table = stem_has_table;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getOption_type() {
            return option_type;
        }

        public void setOption_type(int option_type) {
            this.option_type = option_type;
        }

        public String getStem() {
            return stem;
        }

        public void setStem(String stem) {
            this.stem = stem;
        }

        public List<String> getStem_img() {
            return stem_img;
        }

        public void setStem_img(List<String> stem_img) {
            this.stem_img = stem_img;
        }

        public double getScore() {
            return score;
        }

        public void setScore(double score) {
            this.score = score;
        }

        public List<String> getAnswer_lines() {
            return answer_lines;
        }

        public void setAnswer_lines(List<String> answer_lines) {
            this.answer_lines = answer_lines;
        }

        public String getStem_prefix() {
            return stem_prefix;
        }

        public void setStem_prefix(String stem_prefix) {
            this.stem_prefix = stem_prefix;
        }

        public String getStem_prefix_format() {
            return stem_prefix_format;
        }

        public void setStem_prefix_format(String stem_prefix_format) {
            this.stem_prefix_format = stem_prefix_format;
        }

        public String getStem_tag() {
            return stem_tag;
        }

        public void setStem_tag(String stem_tag) {
            this.stem_tag = stem_tag;
        }

        public List<Options> getOptions() {
            return options;
        }

        public void setOptions(List<Options> options) {
            this.options = options;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<String> getAnswer_standard() {
            return answer_standard;
        }

        public void setAnswer_standard(List<String> answer_standard) {
            this.answer_standard = answer_standard;

        }

        public List<String> getAnswer_reference() {
            return answer_reference;
        }

        public void setAnswer_reference(List<String> answer_reference) {
            this.answer_reference = answer_reference;
        }

        public String getTeacher_comment() {
            return teacher_comment;
        }

        public void setTeacher_comment(String teacher_comment) {
            this.teacher_comment = teacher_comment;
        }

        public List<String> getImage_paths() {
            return image_paths;
        }

        public void setImage_paths(List<String> image_paths) {
            this.image_paths = image_paths;
        }

        public double getScore_got() {
            return score_got;
        }

        public void setScore_got(double score_got) {
            this.score_got = score_got;
        }

        public List<Stem_resource_adv> getStem_resource_adv() {
            return stem_resource_adv;
        }

        public void setStem_resource_adv(List<Stem_resource_adv> stem_resource_adv) {
            this.stem_resource_adv = stem_resource_adv;
        }

        public String getReslove_text() {
            return reslove_text;
        }

        public void setReslove_text(String reslove_text) {
            this.reslove_text = reslove_text;
        }

        public List<Options_adv> getOptions_adv() {
            return options_adv;
        }

        public void setOptions_adv(List<Options_adv> options_adv) {
            this.options_adv = options_adv;
        }

        public int getTagIdx() {
            return tagIdx;
        }

        public void setTagIdx(int tagIdx) {
            this.tagIdx = tagIdx;
        }

        public List<Image_paths_adv> getImage_paths_adv() {
            return image_paths_adv;
        }

        public void setImage_paths_adv(List<Image_paths_adv> image_paths_adv) {
            this.image_paths_adv = image_paths_adv;
        }

        public boolean getHas_correctted() {
            return has_correctted;
        }

        public void setHas_correctted(boolean has_correctted) {
            this.has_correctted = has_correctted;
        }

        public boolean getIs_objective() {
            return is_objective;
        }

        public void setIs_objective(boolean is_objective) {
            this.is_objective = is_objective;
        }
    } // End Children

    /**
     * A plain choice option of a Children. is_correct and is_selected are independent booleans,
     * and nothing here limits how many options of a question set either one.
     */
    public class Options {
        private int id;
        private boolean is_correct; // 选择标准答案
        private String correct_text;
        private String option_text;
        private String name;
        private boolean is_selected;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public boolean getIs_correct() {
            return is_correct;
        }

        public void setIs_correct(boolean is_correct) {
            this.is_correct = is_correct;
        }

        public String getCorrect_text() {
            return correct_text;
        }

        public void setCorrect_text(String correct_text) {
            this.correct_text = correct_text;
        }

        public String getOption_text() {
            return option_text;
        }

        public void setOption_text(String option_text) {
            this.option_text = option_text;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean getIs_selected() {
            return is_selected;
        }

        public void setIs_selected(boolean is_selected) {
            this.is_selected = is_selected;
        }
    }

    /**
     * Adds grouping data to Children. Gson builds children from List<Children>, so each
     * sub-question is a plain Children with no list of its own, and nesting stops there.
     * has_children is a separate flag, and nothing here ties it to whether children is null or
     * empty.
     */
    public static class Question extends Children {
        private boolean has_children;
        private List<Children> children; // 大题目 children
        private int children_idx = 0;
        private int children_type;
        private boolean is_selected;
        private int wrong_times;
        private String wrong_pect;
        private int difficulty;
        private String title3rd;

        public Question() {
        }

        public boolean getHas_children() {
            return has_children;
        }

        public void setHas_children(boolean has_children) {
            this.has_children = has_children;
        }

        public List<Children> getChildren() {
            return children;
        }

        public void setChildren(List<Children> children) {
            this.children = children;
        }

        public int getChildren_idx() {
            return children_idx;
        }

        public void setChildren_idx(int children_idx) {
            this.children_idx = children_idx;
        }

        public int getChildren_type() {
            return children_type;
        }

        public void setChildren_type(int children_type) {
            this.children_type = children_type;
        }

        public boolean getIs_selected() {
            return is_selected;
        }

        public void setIs_selected(boolean is_selected) {
            this.is_selected = is_selected;
        }

        public int getWrong_times() {
            return wrong_times;
        }

        public void setWrong_times(int wrong_times) {
            this.wrong_times = wrong_times;
        }

        public String getWrong_pect() {
            return wrong_pect;
        }

        public void setWrong_pect(String wrong_pect) {
            this.wrong_pect = wrong_pect;
        }

        public int getDifficulty() {
            return difficulty;
        }

        public void setDifficulty(int difficulty) {
            this.difficulty = difficulty;
        }

        /**
         * Null or anything but a Question, a plain Children included, gives false. Only the id is
         * compared.
         */
        @Override
        public boolean equals(Object obj) {
            // hashCode is inherited from Children and still returns the id, so equal Questions
            // hash alike. Children.equals accepts a Question with the same id, so the outcome for
            // a mixed pair depends on which side the call is made from.
            boolean ret = false;
            if(obj instanceof Question){
                ret = getId() == ((Question)obj).getId();
            }
            return ret;
        }

        /**
         * This overloads copy rather than overriding it. A call through a Children-typed receiver,
         * or with a Children argument, picks Children.copy and skips the fields below. super.copy
         * runs first, so the shared fields, id included, are in place. children is assigned by
         * reference, so both Questions share one sub-question list. title3rd is not among the
         * copied fields and keeps this object's own value.
         */
        public void copy(Question question) {
            super.copy(question);
            setHas_children(question.getHas_children());
            setChildren(question.getChildren());
            setChildren_idx(question.getChildren_idx());
            setChildren_type(question.getChildren_type());
            setIs_selected(question.getIs_selected());
            setWrong_times(question.getWrong_times());
            setWrong_pect(question.getWrong_pect());
            setDifficulty(question.getDifficulty());
        }

        public void setTitle3rd(String title3rd) {
            this.title3rd = title3rd;
        }

        public String getTitle3rd() {
            return title3rd;
        }
    }

    /**
     * Shared header for the three grouping levels. Each subclass adds only a typed items list, so
     * id, name and the two prefix strings are read from the same keys at every depth.
     */
    public static class Items { // 题目

        private int id;
        private String name;
        private String name_prefix;
        private String name_prefix_format;

        public void setName_prefix(String name_prefix) {
            this.name_prefix = name_prefix;
        }

        public String getName_prefix() {
            return name_prefix;
        }

        public void setName_prefix_format(String name_prefix_format) {
            this.name_prefix_format = name_prefix_format;
        }

        public String getName_prefix_format() {
            return name_prefix_format;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

    }

    /**
     * The deepest grouping level: its list holds the Question objects themselves.
     */
    public static class Items3 extends Items {

        private List<Question> items;

        public void setItems(List<Question> items) {
            this.items = items;
        }

        public List<Question> getItems() {
            return items;
        }
    }

    public static class Items2 extends Items {

        private List<Items3> items;

        public void setItems(List<Items3> items) {
            this.items = items;
        }

        public List<Items3> getItems() {
            return items;
        }

    }

    /**
     * The top grouping level and the element type of BeanPaper.items; it leads to Items2, which
     * leads to Items3.
     */
    public static class Items1 extends Items {

        private List<Items2> items;

        public void setItems(List<Items2> items) {
            this.items = items;
        }

        public List<Items2> getItems() {
            return items;
        }
    }

    public void setTitle(Title title) {
        this.title = title;
    }

    public Title getTitle() {
        return title;
    }

    public void setExplain(List<String> explain) {
        this.explain = explain;
    }

    public List<String> getExplain() {
        return explain;
    }

    public void setName_prefix(String name_prefix) {
        this.name_prefix = name_prefix;
    }

    public String getName_prefix() {
        return name_prefix;
    }

    public void setName_prefix_format(String name_prefix_format) {
        this.name_prefix_format = name_prefix_format;
    }

    public String getName_prefix_format() {
        return name_prefix_format;
    }

    public void setItems(List<Items1> items) {
        this.items = items;
    }

    public List<Items1> getItems() {
        return items;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setTask_status(int task_status) {
        this.task_status = task_status;
    }

    public int getTask_status() {
        return task_status;
    }

    public void setSec_need(int sec_need) {
        this.sec_need = sec_need;
    }

    public int getSec_need() {
        return sec_need;
    }

    public void setSec_used(int sec_used) {
        this.sec_used = sec_used;
    }

    public int getSec_used() {
        return sec_used;
    }

    public void setShow_answer(boolean show_answer) {
        this.show_answer = show_answer;
    }

    public boolean getShow_answer() {
        return show_answer;
    }

    public void setScore_got(double score_got) {
        this.score_got = score_got;
    }

    public double getScore_got() {
        return score_got;
    }

    public void setScore_total(double score_total) {
        this.score_total = score_total;
    }

    public double getScore_total() {
        return score_total;
    }

    public void setVersion_code_str(String version_code_str) {
        this.version_code_str = version_code_str;
    }

    public String getVersion_code_str() {
        return version_code_str;
    }

    public void setScore_percent(int score_percent) {
        this.score_percent = score_percent;
    }

    public int getScore_percent() {
        return score_percent;
    }

    /**
     * Returns the whole tree, or null when data is null or the JSON does not fit the fields.
     * Gson's exception is caught and its stack trace printed, and no partial result is kept. For
     * example, "sec_used":"ten" ends in null. Callers must check the result for null before using
     * it.
     */
    public static BeanPaper parseBeanPaper(String data) {
        BeanPaper beanPaper = null;
        try {
            beanPaper = new Gson().fromJson(data, BeanPaper.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return beanPaper;
    }
}
