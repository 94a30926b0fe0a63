package com.solsatra.android2d.igp;

import java.util.ArrayList;

/**
 * One page of the IGP list: an embedded entry of the data file or an entry of a downloaded mix.
 * Types: 0 freemium, 1 promo, 2 HTML5. The position label is the 1-based place of the entry within
 * its own type group; it doubles as the page code the SMS wrapper and the freemium server take.
 * Origin 0 marks an entry of the default (embedded) list; a mix gives each entry its own origin.
 */
public class GameEntry {
    private String gameCode;
    private int index;
    private int type;
    private String positionLabel;
    private String url = "";
    private boolean enabled = false;
    private int displayPriority = 0;
    private int origin = 0;
    private String gameId = "";
    private String splashUrl = "";
    private String iconUrl = "";
    private String logoUrl = "";
    private String videoUrl = "";
    private String cpaLink = "";
    private String extraCode = "";
    private ArrayList<String> packageNames = new ArrayList<String>();

    public GameEntry(String gameCode, int index, int type, String positionLabel) {
        this.gameCode = gameCode;
        this.index = index;
        this.type = type;
        this.positionLabel = positionLabel;
    }

    public String getGameCode() { return gameCode; }
    public int getType() { return type; }
    public int getIndex() { return index; }
    public void setIndex(int index) { this.index = index; }

    /** The entry's place in the page list, the same value as getIndex. */
    public int getPosition() { return index; }

    public void setPositionLabel(String positionLabel) { this.positionLabel = positionLabel; }
    public String getPageCode() { return positionLabel; }
    public String getProductId() { return positionLabel; }

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public int getDisplayPriority() { return displayPriority; }
    public void setDisplayPriority(int displayPriority) { this.displayPriority = displayPriority; }
    public int getOrigin() { return origin; }
    public void setOrigin(int origin) { this.origin = origin; }
    /** The list an entry comes from, as tracking reports it: the origin. */
    public int getListCode() { return origin; }

    public String getGameId() { return gameId; }
    public void setGameId(String gameId) { this.gameId = gameId; }
    public String getVideoUrl() { return videoUrl; }
    public void setVideoUrl(String videoUrl) { this.videoUrl = videoUrl; }
    public String getCpaLink() { return cpaLink; }
    public void setCpaLink(String cpaLink) { this.cpaLink = cpaLink; }
    public String getExtraCode() { return extraCode; }
    public void setExtraCode(String extraCode) { this.extraCode = extraCode; }

    public String getSplashUrl() { return splashUrl; }
    public void setSplashUrl(String splashUrl) { this.splashUrl = splashUrl; }
    public String getIconUrl() { return iconUrl; }
    public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }
    /** The item (screenshot) image of the entry. */
    public String getLogoUrl() { return logoUrl; }
    public void setLogoUrl(String logoUrl) { this.logoUrl = logoUrl; }

    /** Where IGPDownloadOnlineMix stores the splash: the last URL segment in the game folder. */
    public String getSplashPath() { return localPath(splashUrl); }
    public String getIconPath() { return localPath(iconUrl); }
    public String getItemImagePath() { return localPath(logoUrl); }

    public ArrayList<String> getPackageNames() { return packageNames; }
    public String getPackageName(int i) { return packageNames.get(i); }
    public void addPackageName(String packageName) { packageNames.add(packageName); }

    private static String localPath(String imageUrl) {
        if (imageUrl == null)
            return "";
        return IGP.gameIgpCode + "/" + imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
    }
}
