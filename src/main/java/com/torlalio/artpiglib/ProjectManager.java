/*
 * Builds the external-storage paths used by projects and keeps a process-wide registry of loaded
 * projects keyed by project ID. The package directory is the storage root, then
 * WRITABLE_DIRECTORY, then the app package name; it is computed once and cached, and the
 * per-project, temp and marker paths are all built from it. addInternalProject and
 * addExternalProject both go through the protected addProject, which returns an already registered
 * project or loads and registers a new one. LogoActivity calls createProjectDirectories at
 * startup, before anything is written under these paths.
 */
package com.torlalio.artpiglib;

import android.content.Context;
import android.os.Environment;

import com.torlalio.artpiglib.config.CommonAppInfoBase;
import com.torlalio.artpiglib.config.RCBase;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class ProjectManager {

    public static final String PROJECT_INFO_FILENAME = "project.plist";
    
    /**
     * Dot-prefixed name of the shared temp directory inside the package directory.
     */
    public static final String TEMP_RELATIVE_PATH = ".temp";
    
    /**
     * Cached on first use and not rebuilt afterwards, so a later change to the storage root or the
     * config is not reflected.
     */
    private static String _extPkgDirectory            = null;
    
    private static String _extPkgTempDirectory        = null;
    
    public static String getExternalPackageDirectory() {
        if (_extPkgDirectory == null) {
            _extPkgDirectory = new StringBuilder().append(Environment.getExternalStorageDirectory().getPath())
                                                  .append("/")
                                                  .append(CommonAppInfoBase.WRITABLE_DIRECTORY)
                                                  .append("/")
                                                  .append(RCBase.appPackageName)
                                                  .toString();
        }
        
        return _extPkgDirectory;
    }
    
    public static String getExternalProjectDirectory(String projectID) {
        return new StringBuilder().append(getExternalPackageDirectory())
                                  .append("/")
                                  .append(projectID)
                                  .toString();
    }
    
    public static String getSharedTempDirectory() {
        if (_extPkgTempDirectory == null) {
            _extPkgTempDirectory = new StringBuilder().append(getExternalPackageDirectory())
                                                      .append("/")
                                                      .append(TEMP_RELATIVE_PATH)
                                                      .toString();
        }
        
        return _extPkgTempDirectory;
    }
    
    /**
     * A plain HashMap with no locking; each ID maps to one project.
     */
    protected static HashMap<String, APProject> projects;
    
    
    static {
        projects = new HashMap<String, APProject>();
    }
    
    
    /**
     * 프로젝트의 프로젝트 아이디를 통해 이미 등록된 프로젝트를 가지고옵니다.
     *
     * @param projectID  가져올 프로젝트의 아이디입니다.
     */
    public static APProject getProject(String projectID) {
        return projects.get(projectID);
    }
    
    /**
     * 프로젝트를 추가하는 함수입니다.
     * 
     * @param project 추가할 프로젝트 블럭
     */
    public static void addProject(APProject project) {
        // Overwrites any project already stored under the same ID, unlike the protected
        // addProject, which keeps the existing one.
        projects.put(project.getProjectID(), project);
    }
    
    /**
     * 내부 패키지에 존재하는 프로젝트를 추가하는 함수입니다.
     * 
     * @param relPath 기준이 될 경로
     * @param context 기준 context
     */
    public static APProject addInternalProject(String relPath, Context context) {
        // The relative path doubles as the project ID, and the non-null context makes addProject
        // load from the app's package.
        return addProject(relPath, relPath, context);
    }
    
    /**
     * 외부에 존재하는 프로젝트를 추가하는 함수입니다.
     * 
     * @param relPath 기준이 될 경로
     */
    public static APProject addExternalProject(String relPath) {
        // Passing a null context makes addProject load from the absolute path under the package
        // directory.
        return addProject(relPath, new StringBuilder().append(getExternalPackageDirectory())
                                                      .append("/")
                                                      .append(relPath).toString(), null);
    }
    
    /**
     * For ID demo this gives the package directory followed by /demo/.demo.ver, a hidden file
     * inside the project's own directory.
     */
    public static String getDownloadMarkerPath(String projectID) {
        return new StringBuilder().append(getExternalProjectDirectory(projectID))
                                  .append("/.")
                                  .append(projectID)
                                  .append(".ver")
                                  .toString();
    }
    
    /**
     * Creates an empty marker when marking is true and deletes it when false; each step first
     * checks existence, so repeated calls change nothing. If the project directory is missing,
     * createNewFile throws IOException, which is swallowed, and no marker is made.
     */
    public static void setDownloadMarker(String projectID, boolean marking) {
        File f = new File(getDownloadMarkerPath(projectID));
        
        if (marking) {
            if (!f.exists()) {
                try { 
                    f.createNewFile();
                } catch (IOException e) {
                }
            }
        } else {
            if (f.exists()) {
                f.delete();
            }
        }
    }
    
    /**
     * mkdirs creates each missing parent, so this also works when nothing exists yet; the results
     * are not checked.
     */
    public static void createProjectDirectories() {
        createDirectory(getExternalPackageDirectory());
        createDirectory(getSharedTempDirectory());
    }

    public static void createDirectory(String dirPath) {
        File dir = new File(dirPath);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
    }
    
    
    
    
    /**
     * 프로젝트를 추가하는 함수입니다.
     * 
     * @param projectID  추가할 프로젝트의 프로젝트아이디
     * @param path       추가할 프로젝트의 위치
     * @param context    추가할 프로젝트가 내부 프로젝트인 경우 어플리케이션 컨텍스트 
     * @return Project 클래스가 반환됩니다.
     */
    protected static APProject addProject(String projectID, String path, Context context) {
        // An existing entry is returned as is without reloading, so path and context are ignored
        // for an ID already registered.
        APProject project = getProject(projectID);
        
        if (project == null) {
            try {
                project = new APProject();
                if (context != null) {
                    project.loadInternalProject(path, context);
                } else {
                    project.loadExternalProject(path);
                }
                
                // Registered under the ID the loaded project reports, which need not equal the
                // projectID argument. If loading throws, null is returned and nothing is
                // registered.
                projects.put(project.getProjectID(), project);
            } catch (Exception e) {
                e.printStackTrace();
                project = null;
            }
        }
        
        return project;
    }
}
