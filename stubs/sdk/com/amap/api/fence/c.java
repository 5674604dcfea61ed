// Stand-in for the AMap SDK type com.amap.api.fence.c (no registry serves that SDK): the app only
// passes it around as an unused callback argument (DialogHelper, HttpUtil), always as null.
package com.amap.api.fence;

public interface c {
}
