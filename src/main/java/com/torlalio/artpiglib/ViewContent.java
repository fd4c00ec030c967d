package com.torlalio.artpiglib;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

class ViewContent {

    public View view;
    public ArrayList<Runnable> runnables;
    HashMap<String, Object> mExtProperties = new HashMap<String, Object>();
    public int width;
    public int height;
    public int leftMargin;
    public int topMargin;
    public int id;
    
    /**
     * Sets only the id, an empty runnables list and an empty property map. The view and size
     * fields stay null or zero until assigned.
     */
    public ViewContent(int argId) {
        this.runnables = new ArrayList<Runnable>();
        id = argId;
    }
    
    public void setExtValue(String key, Object value) {
        mExtProperties.put(key, value);
    }
    
    public Object getExtValue(String key) {
        return mExtProperties.get(key);
    }
}
