/*
 * Adds no members, so all behavior comes from the inherited WXCallbackActivity.
 */
package com.braviro.radida.radidahz.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
