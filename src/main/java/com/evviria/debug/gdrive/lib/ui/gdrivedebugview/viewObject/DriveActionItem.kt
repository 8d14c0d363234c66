/*
 * An action row of the debug view's list, known by its title.
 */
package com.evviria.debug.gdrive.lib.ui.gdrivedebugview.viewObject

class DriveActionItem(val title: String) : RecycleViewBaseItem()
