/*
 * Plain bean of per-application settings: an id, a package name, an on/off flag for ads, a
 * creation date, and integer tuning values whose units and meaning are set by the code that reads
 * them. It holds no logic; each getter returns exactly what its setter stored.
 */
package studio.galrenia.timertodo.entites;

import java.util.Date;

public class SApplication {
    private int id;
    private int timeToReloadConfig;
    private int randomToAds;
    private int randomToShow;
    private String packageName;
    /**
     * Defaults to false, and the int fields default to 0, when never set.
     */
    private boolean activeAds;
    /**
     * The Date is kept by reference, so later changes to the passed object show through here.
     */
    private Date createDate;

    public int getRandomToAds() {
        return randomToAds;
    }

    public void setRandomToAds(int randomToAds) {
        this.randomToAds = randomToAds;
    }

    public int getRandomToShow() {
        return randomToShow;
    }

    public void setRandomToShow(int randomToShow) {
        this.randomToShow = randomToShow;
    }

    public int getTimeToReloadConfig() {
        return timeToReloadConfig;
    }

    public void setTimeToReloadConfig(int timeToReloadConfig) {
        this.timeToReloadConfig = timeToReloadConfig;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public boolean isActiveAds() {
        return activeAds;
    }

    public void setActiveAds(boolean activeAds) {
        this.activeAds = activeAds;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }
}
