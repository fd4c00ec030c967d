/*
 * Holds an asset path and the path of its copy, and converts them to and from a JSON object under
 * the keys assetPath and copiedPath.
 */
package com.torlalio.artpiglib;

import org.json.JSONException;
import org.json.JSONObject;

class Media
{
    public static final String assetPathKey  = "assetPath";
    public static final String copiedPathKey = "copiedPath";
    
    public String  assetPath;
    public String  copiedPath;
    
    public boolean isReady;
    
    public Media() {
        isReady = false;
    }
    
    public Media (JSONObject jsonObj) throws JSONException {
        readJson(jsonObj);
    }
    
    
    public JSONObject toJSON () throws JSONException {
        JSONObject obj = new JSONObject();
        
        obj.put(assetPathKey,  assetPath);
        obj.put(copiedPathKey, copiedPath);
        
        return obj;
    }
    
    /**
     * getString throws JSONException when either key is absent, leaving isReady unset; the JSON
     * constructor passes that exception on to its caller.
     */
    public void readJson (JSONObject jsonObj) throws JSONException {
        assetPath  = jsonObj.getString(assetPathKey);
        copiedPath = jsonObj.getString(copiedPathKey);
        
        isReady = true;
    }
}
