/*
 * Holds one list row: size, info and path strings, an int id, and a mutable check flag that the
 * adapter's checkbox writes and reads when binding.
 */
package com.symetia.ceibaii.qj;

public class RealbackListItembean {
    private String size;
    private String info;
    private String path;
    /**
     * Every item starts unchecked.
     */
    private boolean ischeck = false;
    private int id;

    public RealbackListItembean(String size, String info, String path, int id) {
        this.size = size;
        this.info = info;
        this.path = path;
        this.id = id;
    }

    public String getSize() {
        return size;
    }

    public String getInfo() {
        return info;
    }

    public String getPath() {
        return path;
    }

    public int getId() {
        return id;
    }

    public boolean isIscheck() {
        return ischeck;
    }

    public void setIscheck(boolean ischeck) {
        this.ischeck = ischeck;
    }
}
