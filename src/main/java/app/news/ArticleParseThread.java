/*
 * Parses an article-detail response off the UI thread and picks the id, language tag and
 * plain-text body according to whether the callback's dataType is null. It records the
 * id-to-oldnewsid pair and caches the body under id_language. It then posts the "language|content"
 * string to the owning fragment's handler, tagged with the request's list position.
 */
package app.news;

import android.os.Message;
import android.text.TextUtils;

import java.util.HashMap;

import app.ui.JsonMapParser;

/**
 * Background thread that parses the article detail JSON
 * and delivers the formatted content back to the UI via a Message.
 */
class ArticleParseThread extends Thread {
    final ArticleRequestCallback callback;
    final String response;

    ArticleParseThread(ArticleRequestCallback callback, String response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void run() {
        HashMap parsed = JsonMapParser.parseFirstJsonObject(response);
        // Any exception while reading the parsed map, such as a ClassCastException when a field is
        // not a String, is caught and printed, and the thread then ends without posting a message.
        try {
            String id;
            // A null dataType marks a plain article: the id comes from the request and the
            // language is fixed to "tc". Otherwise both come from the response's refid and
            // language fields.
            if (callback.dataType == null) {
                id = callback.id;
            } else {
                id = (String) parsed.get("refid");
            }

            String subId = (String) parsed.get("oldnewsid");
            String subtitle;
            if (callback.dataType == null) {
                subtitle = "tc";
            } else {
                subtitle = (String) parsed.get("language");
            }

            String rawContent;
            if (callback.dataType == null) {
                rawContent = NewsHelper.stripHtml((String) parsed.get("contents"));
                // The stripped contents still carry JSON-array brackets, which are removed here,
                // e.g. ["Body"] becomes Body.
                rawContent = rawContent.replace("[\"", "").replace("\"]", "");
            } else {
                rawContent = (String) parsed.get("content");
                rawContent = NewsHelper.stripHtml(rawContent);
            }

            if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(subId)) {
                // share() later reads this map to build links for reference items. The pair is
                // stored only when both parts are non-empty.
                callback.fragment.newsIdMap.put(id, subId);
            }

            if (!TextUtils.isEmpty(rawContent)) {
                // Key and value layouts must match loadContent and _refreshUI, which split the
                // value at the first '|'. For example, id 123 with language tc gives key 123_tc
                // and value tc|body.
                callback.fragment.translatedCache.put(id + "_" + subtitle, subtitle + "|" + rawContent);
                Message msg = callback.fragment.mHandler.obtainMessage();
                msg.what = NewsArticleFragment.EVENT_SHARE_RESULT;
                msg.arg2 = callback.position;
                msg.obj = subtitle + "|" + rawContent;
                callback.fragment.mHandler.sendMessage(msg);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
