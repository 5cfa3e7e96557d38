/*
 * Plain holder for one policy entry, with string fields and a getter and setter for each. No field
 * is checked or given a default, so any field is null until it is set. Flags such as hideIcon or
 * installApp are kept as text, and this class gives that text no meaning.
 */
package com.branezo.system.model;

/**
 * One entry of an app or URL whitelist policy: an app (package, version, download) or a URL,
 * with its display name.
 */
public class PolicyDataExtendModel {
    /**
     * Read and written through getname and setname, spelled in lower case, unlike the other
     * accessors.
     */
    private String name;
    private String pkgName;
    /**
     * Held as text, so comparing two versions as strings puts "10" before "9".
     */
    private String versionCode;
    private String url;
    /**
     * Stored as given, with no check of its length or format.
     */
    private String md5;
    private String hideIcon;
    private String installApp;
    private String upApp;
    private String disableApp;
    private String uninstallApp;
    private String title;
    private String content;

    public String getname() {
        return name;
    }

    public void setname(String name) {
        this.name = name;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getHideIcon() {
        return hideIcon;
    }

    public void setHideIcon(String hideIcon) {
        this.hideIcon = hideIcon;
    }

    public String getInstallApp() {
        return installApp;
    }

    public void setInstallApp(String installApp) {
        this.installApp = installApp;
    }

    public String getUpApp() {
        return upApp;
    }

    public void setUpApp(String upApp) {
        this.upApp = upApp;
    }

    public String getDisableApp() {
        return disableApp;
    }

    public void setDisableApp(String disableApp) {
        this.disableApp = disableApp;
    }

    public String getUninstallApp() {
        return uninstallApp;
    }

    public void setUninstallApp(String uninstallApp) {
        this.uninstallApp = uninstallApp;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    /**
     * Like every setter here, this stores the reference as passed, null included.
     */
    public void setContent(String content) {
        this.content = content;
    }
}
