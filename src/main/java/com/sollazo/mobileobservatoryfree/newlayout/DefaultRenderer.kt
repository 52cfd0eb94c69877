package com.sollazo.mobileobservatoryfree.newlayout

import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel
import com.sollazo.mobileobservatoryfree.callbacks.Renderer

/**
 * [Renderer] that calls [DatePositionModel.update] on the given model.
 */
class DefaultRenderer : Renderer {

    override fun render(model: DatePositionModel) {
        // Rendering asks the model to notify its view updaters, always passing true.
        model.notifyViewUpdaters(true)
    }
}
