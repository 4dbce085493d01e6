/*
 * Holds one course chapter: its name, its progress and access flags stored as strings, and its
 * lessons as a list of string maps. getItem and getItemCount expose the chapter as one flat
 * sequence. The chapter itself comes first, followed by each lesson, like a list with a header
 * row.
 */
package com.coder.wyzc_formal_edition_mibox_tv.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/***
 * 课程章节内容Item
 */
public class CourseChApter implements Serializable {
    private String name;
    private ArrayList<HashMap<String, String>> list;
    private String finish;
    private String free;
    private String per_complete;
    private String number;
    private String randid;

    public CourseChApter() {
    }

    /**
     * The parameter order differs from the field order, because randid comes third, before free,
     * per_complete, finish and number.
     */
    public CourseChApter(String name, ArrayList<HashMap<String, String>> list, String randid,String free,String per_complete, String finish, String number) {
        this.name = name;
        this.list = list;
        this.randid = randid;
        this.free = free;
        this.per_complete = per_complete;
        this.finish = finish;
        this.number = number;

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<HashMap<String, String>> getList() {
        return list;
    }

    public void setList(ArrayList<HashMap<String, String>> list) {
        this.list = list;
    }

    public String getRandid() {
        return randid;
    }

    public void setRandid(String randid) {
        this.randid = randid;
    }

    public String getFree() {
        return free;
    }

    public void setFree(String free) {
        this.free = free;
    }

    public String getPer_complete() {
        return per_complete;
    }

    public void setPer_complete(String per_complete) {
        this.per_complete = per_complete;
    }

    public String getFinish() {
        return finish;
    }

    public void setFinish(String finish) {
        this.finish = finish;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * Position 0 is the chapter itself, and position n is lesson n-1. With 3 lessons, positions 0
     * to 3 are valid, and position 2 returns list index 1.
     */
    public Object getItem(int pPosition) {
        if (pPosition == 0) {
            return this;
        } else {
            return list.get(pPosition - 1);
        }
    }

    /**
     * One more than the lesson count, to make room for the header, so an empty list gives 1. The
     * list must not be null.
     */
    public int getItemCount() {
        return list.size() + 1;
    }
}
