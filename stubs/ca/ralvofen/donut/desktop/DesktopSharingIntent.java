package ca.ralvofen.donut.desktop;

import ca.ralvofen.donut.ISharingIntent;

/**
 * Stand-in for the phone's share sheet, the online leaderboard and the ad network, none of which
 * exists on the desktop. Each request is printed; the leaderboard is the highest score submitted.
 */
public class DesktopSharingIntent implements ISharingIntent {

    private int bestSubmitted = 0;

    @Override
    public void share(String text) {
        System.out.println("share: " + text);
    }

    @Override
    public void showLeadeboard() {
        System.out.println("leaderboard: best submitted score " + bestSubmitted);
    }

    @Override
    public void submitScore(int score) {
        System.out.println("submitScore: " + score);
        bestSubmitted = Math.max(bestSubmitted, score);
    }

    @Override
    public void showOrLoadInterstital() {
        System.out.println("interstitial ad asked for");
    }

    @Override
    public boolean adCanDisplay() {
        return true;
    }

    @Override
    public void showBannerAd() {
        System.out.println("banner ad asked for");
    }
}
