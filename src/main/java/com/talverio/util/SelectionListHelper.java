/*
 * Turns nested selection data into flat adapter row lists and keeps row styling and selection in
 * step. Unit filters become a root row followed by its child rows, and teams become a team row
 * followed by its student rows. A level or parentId of -1 marks a root row, while any other value
 * holds the parent's id. After building, the update methods give each row a type code from its
 * position among visible rows, and selection spreads by scanning forward from a parent row to the
 * next root row, so children must directly follow their parent. Other methods set selection on the
 * source beans or flatten question types.
 */
package com.talverio.util;

import com.talverio.adapter.PublishClassGroupAdapter.StudentItem;
import com.talverio.adapter.TeacherUnitAdapter.FilterUnitItem;
import com.talverio.bean.JsonPublishClassStudent;
import com.talverio.bean.JsonQuestionType;
import com.talverio.bean.JsonTeacherFilterUnit;

import java.util.ArrayList;
import java.util.List;

public class SelectionListHelper {

    /**
     * Roots start visible, children start hidden with their parent's id as level, and all rows
     * start unchecked; null or empty input gives an empty list.
     */
    public static List<FilterUnitItem> buildUnitList(JsonTeacherFilterUnit data) {
        List<FilterUnitItem> list = new ArrayList<FilterUnitItem>();
        if (data == null || data.getUnitInfo() == null
                || data.getUnitInfo().getUnits() == null
                || data.getUnitInfo().getUnits().isEmpty()) {
            return list;
        }
        for (JsonTeacherFilterUnit.Unit unit : data.getUnitInfo().getUnits()) {
            boolean hasChildren = unit.getChildren() != null && !unit.getChildren().isEmpty();
            FilterUnitItem root = new FilterUnitItem(unit.getId(), unit.getName(), unit.getSelected(), hasChildren);
            root.setChecked(false);
            root.setVisible(true);
            root.setLevel(-1);
            list.add(root);
            if (hasChildren) {
                for (JsonTeacherFilterUnit.Children child : unit.getChildren()) {
                    FilterUnitItem item = new FilterUnitItem(child.getId(), child.getName(),
                            child.getSelected(), false);
                    item.setChecked(false);
                    item.setVisible(false);
                    item.setLevel(unit.getId());
                    list.add(item);
                }
            }
        }
        updateUnitStates(list);
        return list;
    }

    // Group rows get type 2 and child rows type 0; the last visible row before a group
    // and the last visible row of the list get 1 (group) or 3 (child).
    public static void updateUnitStates(List<FilterUnitItem> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        int size = list.size();
        for (int i = 0; i < size; i++) {
            FilterUnitItem item = list.get(i);
            if (isRootParent(item.getLevel())) {
                item.setType(2);
                if (i > 0) {
                    // Hidden rows are skipped, so the nearest visible row above may be a root
                    // whose children are collapsed.
                    for (int j = i - 1; j >= 0; j--) {
                        FilterUnitItem previous = list.get(j);
                        if (previous.isVisible()) {
                            if (isRootParent(previous.getLevel())) {
                                previous.setType(1);
                            } else {
                                previous.setType(3);
                            }
                            break;
                        }
                    }
                }
            } else {
                item.setType(0);
            }
        }
        // This pass overrides earlier types. For A, hidden a1, hidden a2, B, the first pass gives
        // A 2 and then 1 when B is reached, and gives B 2; here B becomes 1, so with children
        // collapsed every root ends as 1.
        for (int i = size - 1; i >= 0; i--) {
            FilterUnitItem item = list.get(i);
            if (item.isVisible()) {
                if (isRootParent(item.getLevel())) {
                    item.setType(1);
                } else {
                    item.setType(3);
                }
                break;
            }
        }
    }

    /**
     * The first row whose id equals unitId starts the scan, and later rows are set until the next
     * root. An unknown id changes nothing, and a later row that also has id unitId is left unset.
     */
    public static void setChildrenSelected(List<FilterUnitItem> list, int unitId, boolean selected) {
        if (list == null || list.isEmpty()) {
            return;
        }
        boolean started = false;
        for (FilterUnitItem item : list) {
            if (item.getId() == unitId) {
                started = true;
            } else if (started) {
                if (isRootParent(item.getLevel())) {
                    // Stopping at the next root limits the change to this unit's children; the
                    // unit row itself is not changed.
                    return;
                }
                item.setSelected(selected);
            }
        }
    }

    /**
     * -1 is the level or parentId that the builders give to top rows.
     */
    public static boolean isRootParent(int level) {
        return -1 == level;
    }

    /**
     * Every row starts visible. Team rows start checked and student rows unchecked, and a team
     * with no students still gets its own row.
     */
    public static List<StudentItem> buildTeamList(JsonPublishClassStudent.Classes data) {
        List<StudentItem> list = new ArrayList<StudentItem>();
        if (data == null || data.getTeams() == null || data.getTeams().isEmpty()) {
            return list;
        }
        for (JsonPublishClassStudent.Teams team : data.getTeams()) {
            StudentItem parent = new StudentItem(team.getId(), team.getName(), "", team.getIs_selected());
            parent.setChecked(true);
            parent.setVisible(true);
            parent.setParentId(-1);
            list.add(parent);
            if (team.getStudents() != null && !team.getStudents().isEmpty()) {
                for (JsonPublishClassStudent.Students student : team.getStudents()) {
                    StudentItem item = new StudentItem(student.getId(), student.getName(),
                            student.getAvatar(), student.getIs_selected());
                    item.setChecked(false);
                    item.setVisible(true);
                    item.setParentId(team.getId());
                    list.add(item);
                }
            }
        }
        updateTeamStates(list);
        return list;
    }

    // First visible row gets type 2, other visible rows 0; the last visible row gets 3,
    // and a single visible row gets 1.
    public static void updateTeamStates(List<StudentItem> list) {
        // Example: three visible rows give 2, 0, 3, and a single visible row gets 3 and then 1. If
        // no row is visible, lastIndex stays 0 and row 0 is set to 3.
        int lastIndex = 0;
        int visibleCount = 0;
        int size = list.size();
        for (int i = 0; i < size; i++) {
            StudentItem item = list.get(i);
            if (item.isVisible()) {
                visibleCount++;
                if (i == 0) {
                    item.setType(2);
                } else {
                    item.setType(0);
                }
                lastIndex = i;
            }
        }
        list.get(lastIndex).setType(3);
        if (visibleCount == 1) {
            list.get(0).setType(1);
        }
    }

    /**
     * Uses the same forward scan as setChildrenSelected, keyed on parentId and setting
     * is_selected; the team row itself is not changed.
     */
    public static void setTeamStudentsSelected(List<StudentItem> list, int teamId, boolean selected) {
        if (list == null || list.isEmpty()) {
            return;
        }
        boolean started = false;
        for (StudentItem item : list) {
            if (item.getId() == teamId) {
                started = true;
            } else if (started) {
                if (isRootParent(item.getParentId())) {
                    return;
                }
                item.setIs_selected(selected);
            }
        }
    }

    /**
     * Sets every row, team and student rows alike.
     */
    public static void setAllItemsSelected(List<StudentItem> list, boolean selected) {
        if (list == null || list.isEmpty()) {
            return;
        }
        for (StudentItem item : list) {
            item.setIs_selected(selected);
        }
    }

    /**
     * Changes the source beans rather than adapter rows, so a list rebuilt by buildTeamList, which
     * reads is_selected, carries the new state.
     */
    public static void setAllTeamsSelected(JsonPublishClassStudent.Classes data, boolean selected) {
        if (data == null || data.getTeams() == null || data.getTeams().isEmpty()) {
            return;
        }
        for (JsonPublishClassStudent.Teams team : data.getTeams()) {
            team.setIs_selected(selected);
            if (team.getStudents() != null && !team.getStudents().isEmpty()) {
                for (JsonPublishClassStudent.Students student : team.getStudents()) {
                    student.setIs_selected(selected);
                }
            }
        }
    }

    /**
     * Teams are visited in order, each checked before its own students, and the first match wins.
     * A team id also sets all its students, while a student id sets only that student.
     */
    public static void setSelectedById(JsonPublishClassStudent.Classes data, int id, boolean selected) {
        if (data == null || data.getTeams() == null || data.getTeams().isEmpty()) {
            return;
        }
        for (JsonPublishClassStudent.Teams team : data.getTeams()) {
            if (team.getId() == id) {
                team.setIs_selected(selected);
                if (team.getStudents() != null && !team.getStudents().isEmpty()) {
                    for (JsonPublishClassStudent.Students student : team.getStudents()) {
                        student.setIs_selected(selected);
                    }
                }
                return;
            }
            if (team.getStudents() != null && !team.getStudents().isEmpty()) {
                for (JsonPublishClassStudent.Students student : team.getStudents()) {
                    if (student.getId() == id) {
                        student.setIs_selected(selected);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Concatenates every type's children in order. The type entries themselves are not added, and
     * types without children add nothing.
     */
    public static ArrayList<JsonQuestionType.Children> flattenQuestionTypes(JsonQuestionType.QuestionTypeInfo info) {
        ArrayList<JsonQuestionType.Children> list = new ArrayList<JsonQuestionType.Children>();
        if (info == null || info.getTypes() == null || info.getTypes().isEmpty()) {
            return list;
        }
        for (JsonQuestionType.Types type : info.getTypes()) {
            if (type.getChildren() != null && !type.getChildren().isEmpty()) {
                for (JsonQuestionType.Children child : type.getChildren()) {
                    list.add(child);
                }
            }
        }
        return list;
    }
}
