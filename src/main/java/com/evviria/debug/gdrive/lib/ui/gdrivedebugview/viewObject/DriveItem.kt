/*
 * A file or folder on Drive in the debug view's list, by its title and Drive id.
 */
package com.evviria.debug.gdrive.lib.ui.gdrivedebugview.viewObject

class DriveItem(val title: String, val driveId: String) : RecycleViewBaseItem()
