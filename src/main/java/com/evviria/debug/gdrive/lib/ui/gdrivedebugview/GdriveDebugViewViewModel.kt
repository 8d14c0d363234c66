/*
 * An empty ViewModel for the Drive debug view, holding no state or logic.
 */
package com.evviria.debug.gdrive.lib.ui.gdrivedebugview

import androidx.lifecycle.ViewModel

class GdriveDebugViewViewModel : ViewModel()
