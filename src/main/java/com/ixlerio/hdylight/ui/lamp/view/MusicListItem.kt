/*
 * Renders every song in the view model's musics list inside one lazy-list item. Each song becomes
 * a row with a 1-based number, the title and an artist-album line. The row whose index equals
 * selectSongIndex gets a purple rounded background, and tapping a row asks the view model to play
 * that index.
 */
package com.ixlerio.hdylight.ui.lamp.view

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.ixlerio.common.util.ResizeUtil
import com.ixlerio.hdylight.ui.lamp.viewModel.MusicViewModel

@Composable
fun LazyItemScope.MusicListItem(index:Int,items: Array<out Any>,viewModel:MusicViewModel){
    // The loop index i is the position in musics, and it drives the number label, the highlight
    // test and the playMusic call.
    viewModel.musics.forEachIndexed{ i,song->
        val number = i + 1
        // Only the first song gets top spacing, so the gap appears once above the list and not
        // between rows.
        if (i == 0) {
            Spacer(modifier = Modifier.height(ResizeUtil.instance.getWidth(10f)))
        }
        Row(modifier = Modifier
            .fillMaxWidth()
            .background(
                color = if (viewModel.selectSongIndex.value == i) Color(0xFFDA24FF) else Color.Transparent,
                shape = RoundedCornerShape(ResizeUtil.instance.getWidth(10f))
            )
            .clickable {
                // The lambda captures this row's own i, so each row requests its own position in
                // musics.
                viewModel.playMusic(i)
            }, verticalAlignment = Alignment.CenterVertically) {
            Text(
                number.toString(),
                modifier = Modifier.padding(start = ResizeUtil.instance.getWidth(10f)),
                color = Color.White,
                fontSize = ResizeUtil.instance.getTextSize(20f)
            )
            Column(
                modifier = Modifier.padding(
                    start = ResizeUtil.instance.getWidth(10f),
                    bottom = ResizeUtil.instance.getWidth(10f),
                    top = 0.dp,end = ResizeUtil.instance.getWidth(10f)
                ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ){
                Text(
                    text = song.title,
                    color = Color.White,
                    fontSize = ResizeUtil.instance.getTextSize(17f),
                )
                // Artist and album are joined with a bare hyphen, so artist A and album B show as
                // A-B.
                Text(
                    text = song.artist + "-" +song.album,
                    color = Color(0xFF999999),
                    fontSize = ResizeUtil.instance.getTextSize(12f),
                )
            }
        }
    }
}
