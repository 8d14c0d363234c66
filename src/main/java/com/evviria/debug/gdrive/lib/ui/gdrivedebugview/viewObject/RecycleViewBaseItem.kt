/*
 * A row of the Drive debug view's folder list: a file or folder on Drive (DriveItem) or an action
 * (DriveActionItem), which FolderListDiffUtil tells apart by type.
 */
package com.evviria.debug.gdrive.lib.ui.gdrivedebugview.viewObject

open class RecycleViewBaseItem
