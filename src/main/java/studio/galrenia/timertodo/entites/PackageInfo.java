/*
 * Pairs an application's settings with its list of ad entries as a plain bean; both fields stay
 * null until their setters are called.
 */
package studio.galrenia.timertodo.entites;

import java.util.List;

public class PackageInfo {
    private SApplication application;
    private List<SAppAds> listAds;

    public SApplication getApplication() {
        return application;
    }

    public void setApplication(SApplication application) {
        this.application = application;
    }

    public List<SAppAds> getListAds() {
        return listAds;
    }

    public void setListAds(List<SAppAds> listAds) {
        this.listAds = listAds;
    }
}
