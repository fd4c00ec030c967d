/*
 * Loads a project's settings from its project-info file and manages copying its video files to
 * external storage. loadInternalProject reads the file from the app's assets, and
 * loadExternalProject reads it from the file system; both record the path and origin, then parse
 * it through loadProjectFile. prepareExternalData must run before waitForDataCopy, because it
 * creates the AssetCopyManager that both waitForDataCopy and getExternalFilePath use.
 */
package com.torlalio.artpiglib;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class APProject {
	boolean isProtrait;
	ArrayList<String> subProjects;
	String title;
	String projectID;
	String path ="";
	/**
	 * Keeps its empty default; loading never sets it.
	 */
	String firstPage ="";
	ArrayList<String> videoFiles;
	boolean isInternalProject;
	AssetCopyManager assetCopyManager;
	
	public void loadInternalProject(String path,Context ctx) throws Exception
	{
		this.path = path;
		// The info file sits directly under the project path, which here is read as a path inside
		// the app's assets.
		String filePath = path + "/" + ProjectManager.PROJECT_INFO_FILENAME;
		isInternalProject = true;
		loadProjectFile(ctx.getAssets().open(filePath));
	}
	
	
	public void loadExternalProject(String path) throws Exception
	{
		this.path = path;
		String filePath = path + "/" + ProjectManager.PROJECT_INFO_FILENAME;
		isInternalProject = false;
		loadProjectFile(new FileInputStream(filePath));
		
		
	}
	
	public String getExternalDirectory()
	{
		return ProjectManager.getExternalProjectDirectory(this.projectID);
	}
	
	public String getExternalFilePath(String path)
	{
		// Before prepareExternalData the path comes back unchanged; afterwards a listed video path
		// can block until its copy finishes.
		return assetCopyManager != null ? assetCopyManager.getExternalFilePath(path) : path;
	}
	public boolean prepareExternalData(Context ctx)
	{
		// The project path serves as the asset directory, and the video list names the files to
		// copy.
		this.assetCopyManager = new AssetCopyManager(ctx, this.path, getExternalDirectory(), videoFiles);
		boolean bFileLoaded = assetCopyManager.loadACMFile();
		if(!bFileLoaded)
		{
			assetCopyManager.asynCopyFiles();
		}
		return bFileLoaded;
	}
	
	public void waitForDataCopy()
	{
		assetCopyManager.waitForAllCopy();
	}
	
	protected void loadProjectFile(InputStream is) throws Exception
	{
		BufferedInputStream stream = new BufferedInputStream(is);
		HPListParser parser;
		try {
			parser = new HPListParser(stream);
		} finally {
			stream.close();
		}
		// A nonzero ORIENTATION sets the portrait flag, so 1 gives true and 0 gives false.
		isProtrait = (Integer)parser.getValue(0, "ORIENTATION") != 0;
		this.projectID = (String)parser.getValue(0, "PROJECTID");
		this.title = (String)parser.getValue(0, "TITLE");
		this.subProjects = (ArrayList<String>)parser.getValue(0, "SUBPROJECTS");
		this.videoFiles = (ArrayList<String>)parser.getValue(0, "VIDEO_FILES");
		
	}

	public String getProjectID() {
		return projectID;
	}



	public void setProjectID(String projectID) {
		this.projectID = projectID;
	}



	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isProtrait() {
		return isProtrait;
	}

	public void setProtrait(boolean isProtrait) {
		this.isProtrait = isProtrait;
	}

	public ArrayList<String> getSubProjects() {
		return subProjects;
	}

	public void setSubProjects(ArrayList<String> subProjects) {
		this.subProjects = subProjects;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	
	public AssetCopyManager getAssetCopyManager() {
		return assetCopyManager;
	}

	public String getFirstPage() {
		return firstPage;
	}

	public void setFirstPage(String firstPage) {
		this.firstPage = firstPage;
	}

	public boolean isInternalProject() {
		return isInternalProject;
	}


}
