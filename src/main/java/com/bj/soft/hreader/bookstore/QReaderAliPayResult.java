/*
 * The constructor runs the pattern over the whole string and keeps only the resultStatus and
 * result parts; other parts such as memo are matched and ignored. Null or empty input leaves both
 * null.
 */
package com.bj.soft.hreader.bookstore;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Alipay's pay result string, "resultStatus={9000};memo={...};result={...}", split into its parts.
 * A part that the string lacks is null.
 */
public class QReaderAliPayResult {

    /**
     * The lazy match plus the lookahead ends a part only at a } followed by ;name={ or by the end
     * of the string, so braces inside a value survive: in result={a}b};memo={x} the result is a}b.
     */
    private static final Pattern PART = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|$)", Pattern.DOTALL);

    private String resultStatus;
    private String result;

    public QReaderAliPayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        Matcher m = PART.matcher(rawResult);
        while (m.find()) {
            if ("resultStatus".equals(m.group(1))) {
                resultStatus = m.group(2);
            } else if ("result".equals(m.group(1))) {
                result = m.group(2);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
