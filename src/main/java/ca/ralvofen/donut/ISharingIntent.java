package ca.ralvofen.donut;

/**
 * What the game asks of the platform: the share sheet, the online leaderboard and the ads.
 */
public interface ISharingIntent {

    void share(String text);

    void showLeadeboard();

    void submitScore(int score);

    void showOrLoadInterstital();

    boolean adCanDisplay();

    void showBannerAd();
}
