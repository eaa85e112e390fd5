// Stand-in for JiaoZiVideoPlayer's JZDataSource: the url a Jzvd plays, its title, and whether it loops.
package com.melsaro.sdk.thirdParty.jzvideo;

public class JZDataSource {

    public String url;
    public String title;
    public boolean looping = false;

    public JZDataSource(String url, String title) {
        this.url = url;
        this.title = title;
    }
}
