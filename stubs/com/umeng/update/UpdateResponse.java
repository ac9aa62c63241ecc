// Stand-in for the Umeng update SDK (not served by any registry): details of an available update (never one here).
package com.umeng.update;

public class UpdateResponse {
}
