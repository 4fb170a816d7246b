package com.talrotia.library.components;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Article body: shows the HTML content and makes each stock code in brackets, such as (00700)
 * or (0005.HK), a link that tells the callback the code.
 */
public class NewsTextView extends TextView {
    public interface NewsContentCallBack {
        void onCodeClick(String code);
    }

    private static final Pattern CODE = Pattern.compile("[(\uff08](\\d{4,5})(?:\\.HK)?[)\uff09]");
    private NewsContentCallBack callBack;
    private String language;

    public NewsTextView(Context context) {
        super(context);
    }

    public NewsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNewsContentCallBack(NewsContentCallBack callBack) {
        this.callBack = callBack;
    }

    public String getLanguage() {
        return language;
    }

    public void setNewsContent(String content, String language) {
        this.language = language;
        Spanned html = Html.fromHtml(content == null ? "" : content, Html.FROM_HTML_MODE_LEGACY);
        SpannableStringBuilder text = new SpannableStringBuilder(html);
        Matcher m = CODE.matcher(text);
        while (m.find()) {
            final String code = m.group(1);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (callBack != null) callBack.onCodeClick(code);
                }
            }, m.start(1), m.end(1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setMovementMethod(LinkMovementMethod.getInstance());
        setText(text);
    }
}
