/*
 * Value holder for one type entry: an int imagview, a typename and a typedscriable string. The
 * fields are public and also have getters and setters, and all three are set by the constructor.
 */
package com.symetia.ceibaii.qj;

public class RealbackType {
    public int imagview;
    public String typename;
    public String typedscriable;

    public RealbackType(int imagview, String typename, String typedscriable) {
        this.imagview = imagview;
        this.typename = typename;
        this.typedscriable = typedscriable;
    }

    public int getImagview() {
        return imagview;
    }

    public void setImagview(int imagview) {
        this.imagview = imagview;
    }

    public String getTypename() {
        return typename;
    }

    public void setTypename(String typename) {
        this.typename = typename;
    }

    public String getTypedscriable() {
        return typedscriable;
    }

    public void setTypedscriable(String typedscriable) {
        this.typedscriable = typedscriable;
    }
}
