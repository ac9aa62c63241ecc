// Stand-in for the Umeng update SDK (not served by any registry): the button pressed in the update dialog.
package com.umeng.update;

public interface UmengDialogButtonListener {

	void onClick(int status);
}
