/* Stand-in for the welvarex SDK, which can't be had here. */
package cn.welvarex.utils.http;

public class LFBaseResult {
}
