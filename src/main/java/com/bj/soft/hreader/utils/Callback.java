package com.bj.soft.hreader.utils;

/**
 * A caller's callback that DialogHelper's dialogs and HttpUtil.downloadFileWithCallback take; every caller passes
 * null, and nothing calls it.
 */
public interface Callback {
}
