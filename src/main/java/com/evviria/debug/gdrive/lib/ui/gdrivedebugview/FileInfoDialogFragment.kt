/*
 * Private string keys naming each file detail, from title and Drive id to MIME type, update time
 * and size.
 */
package com.evviria.debug.gdrive.lib.ui.gdrivedebugview

private const val TITLE = "title"
private const val DRIVE_ID = "driveId"
private const val DRIVE_PATH = "drivePath"
private const val MIME_TYPE = "mimeType"
private const val LAST_UPDATE = "lastUpdate"
private const val FILE_SIZE = "fileSize"
