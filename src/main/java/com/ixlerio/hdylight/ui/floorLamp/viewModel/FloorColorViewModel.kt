package com.ixlerio.hdylight.ui.floorLamp.viewModel

import com.ixlerio.hdylight.ui.lamp.viewModel.ColorViewModel

/** The colour tab of the eave-lamp screen. */
class FloorColorViewModel : ColorViewModel()
