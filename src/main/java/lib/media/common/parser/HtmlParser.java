/*
 * Parses HTML text with Jsoup and makes a VideoInfo for each renderer element whose title link
 * carries a video id. It derives the thumbnail address from the id and leaves the description and
 * duration empty when their elements are missing.
 */
package lib.media.common.parser;

import android.net.Uri;
import android.text.TextUtils;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import common.media.base.data.model.VideoInfo;

import java.util.ArrayList;

/**
 * Reads the videos of a rendered video-site results page: one per video-renderer element, with
 * the id from its watch link.
 */
public class HtmlParser {

    public ArrayList<VideoInfo> parseHTML(String html) {
        ArrayList<VideoInfo> list = new ArrayList<>();
        Document document = Jsoup.parse(html);
        for (Element renderer : document.select("ytd-video-renderer")) {
            Element link = renderer.selectFirst("a#video-title");
            if (link == null) continue;
            // The href is relative, so the host is prefixed for Uri to read its query; an href of
            // /watch?v=abc&t=10s gives the id abc.
            String id = Uri.parse("https://www.youtube.com" + link.attr("href")).getQueryParameter("v");
            // Links with no v parameter, such as those of playlists, give no entry.
            if (TextUtils.isEmpty(id)) continue;
            String title = link.hasAttr("title") ? link.attr("title") : link.text();
            Element description = renderer.selectFirst("#description-text");
            Element duration = renderer.selectFirst("span.ytd-thumbnail-overlay-time-status-renderer");
            list.add(new VideoInfo(id, title,
                    description != null ? description.text() : "",
                    "https://i.ytimg.com/vi/" + id + "/mqdefault.jpg",
                    duration != null ? duration.text().trim() : ""));
        }
        // Empty when the page holds no renderer elements, for instance on empty input.
        return list;
    }
}
