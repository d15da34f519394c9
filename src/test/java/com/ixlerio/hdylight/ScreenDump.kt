/*
 * Renders the Compose content inside a view tree as text, one line per semantics node.
 * composeRoots walks the views depth first and stops at each Compose root. dump then prints that
 * root's unmerged semantics tree, indenting two spaces per level, with the node id, its bounds in
 * root coordinates and any text, description, role or click action.
 */
package com.ixlerio.hdylight

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull

/** Text rendering of what a person would see: the Compose semantics tree of every Compose root in a view tree. */
object ScreenDump {
    fun of(root: View): String = buildString {
        composeRoots(root).forEach { dump(it.semanticsOwner.unmergedRootSemanticsNode, 0, this) }
    }

    /**
     * A Compose root is not searched further, and views that are neither roots nor groups add
     * nothing.
     */
    private fun composeRoots(v: View): List<ViewRootForTest> = when {
        v is ViewRootForTest -> listOf(v)
        v is ViewGroup -> (0 until v.childCount).flatMap { composeRoots(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun dump(node: SemanticsNode, depth: Int, out: StringBuilder) {
        val c = node.config
        val parts = mutableListOf<String>()
        c.getOrNull(SemanticsProperties.Text)?.let { t -> parts += "text=" + t.joinToString { "\"$it\"" } }
        c.getOrNull(SemanticsProperties.ContentDescription)?.let { parts += "desc=$it" }
        c.getOrNull(SemanticsProperties.Role)?.let { parts += "role=$it" }
        if (c.getOrNull(SemanticsActions.OnClick) != null) parts += "clickable"
        // toInt truncates the bounds to whole pixels.
        val b = node.boundsInRoot
        out.append("  ".repeat(depth)).append("- #").append(node.id)
            .append(" [${b.left.toInt()},${b.top.toInt()} ${b.width.toInt()}x${b.height.toInt()}] ")
            .append(parts.joinToString(" ")).append('\n')
        node.children.forEach { dump(it, depth + 1, out) }
    }
}
