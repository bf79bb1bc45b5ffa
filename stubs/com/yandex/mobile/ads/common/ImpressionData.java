// Stand-in for the Yandex Mobile Ads SDK (ImpressionData).
package com.yandex.mobile.ads.common;

public class ImpressionData {
}
