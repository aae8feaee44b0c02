/*
 * Stand-in for com.kyant.shapes.Capsule, which no registry here serves: a Shape whose ends are
 * fully rounded, that is corners of half the shorter side.
 */
package com.kyant.shapes

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Shape

class Capsule : Shape by RoundedCornerShape(50)
