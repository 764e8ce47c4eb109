/*
 * Carries one entry of a resource-paper listing as plain fields with getters and setters and no
 * behaviour of its own. It holds the entry's origin (source and source_id), usage counters,
 * creator and sharing details, several boolean flags, and the entry's own id and name. Nothing
 * here validates the values or relates them to one another. Each getter returns exactly what its
 * setter last stored, or the Java default (0, false or null) before any set.
 */
package com.talverio.bean;

public class BeanResourcePaperItem {
    private String source;
    /**
     * source_id goes with source, while id further down is a separate field; neither is derived
     * from the other.
     */
    private int source_id;

    /**
     * The counters are plain ints with no lower bound, and nothing here increments them or rejects
     * negatives.
     */
    private int star;
    private int num_review;
    private int num_browse;
    private int num_used;
    private String creator_name;
    private String share_mode;
    /**
     * Kept as the raw string, with no date parsing or format check here.
     */
    private String create_date;
    private boolean editable; // 是否有编辑权限
    private boolean is_done;
    private boolean is_del;
    private boolean is_collected;
    private String ctname;

    private String reason;
    private int id;
    private String name;

    public void setSource(String source){
        this.source = source;
    }

    public String getSource(){
        return source;
    }

    public void setSource_id(int source_id){
        this.source_id = source_id;
    }

    public int getSource_id(){
        return source_id;
    }

    public void setStar(int star){
        this.star = star;
    }
    public int getStar(){
        return star;
    }

    public void setNum_review(int num_review){
        this.num_review = num_review;
    }
    public int getNum_review(){
        return num_review;
    }

    public void setNum_browse(int num_browse){
        this.num_browse = num_browse;
    }

    public int getNum_browse(){
        return num_browse;
    }

    public void setNum_used(int num_used){
        this.num_used = num_used;
    }
    public int getNum_used(){
        return num_used;
    }

    public void setCreator_name(String creator_name){
        this.creator_name = creator_name;
    }

    public String getCreator_name(){
        return creator_name;
    }

    public void setShare_mode(String share_mode){
        this.share_mode = share_mode;
    }
    public String getShare_mode(){
        return share_mode;
    }

    public void setCreate_date(String create_date){
        this.create_date = create_date;
    }

    public String getCreate_date(){
        return create_date;
    }

    public void setEditable(boolean editable){
        this.editable = editable;
    }
    public boolean getEditable(){
        return editable;
    }

    public void setIs_done(boolean is_done){
        this.is_done = is_done;
    }

    public boolean getIs_done(){
        return is_done;
    }

    public void setIs_del(boolean is_del){
        this.is_del = is_del;
    }

    public boolean getIs_del(){
        return is_del;
    }

    public void setIs_collected(boolean is_collected){
        this.is_collected = is_collected;
    }
    public boolean getIs_collected(){
        return is_collected;
    }

    public void setCtname(String ctname){
        this.ctname = ctname;
    }

    public String getCtname(){
        return ctname;
    }

    public void setReason(String reason){
        this.reason = reason;
    }

    public String getReason(){
        return reason;
    }

    public void setId(int id){
        this.id = id;
    }

    public int getId(){
        return id;
    }

    public void setName(String name){
        this.name = name;
    }

    public String getName(){
        return name;
    }
}
