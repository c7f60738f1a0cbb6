/*
 * Lays out a list-item-style block in Compose: an optional avatar, a header line (title plus an
 * extra item), a description, content, a footer and an action, stacked top to bottom inside a
 * full-width Row. NativeThing reads the theme tokens once and wraps everything in a text provider
 * that sets the default color and font size. It then hands the same tokens to private helpers for
 * spacing and title styling. Each helper emits nothing when all of its inputs are null. Callers
 * add a top gap to a section only when some earlier section is present. contentIndented chooses
 * whether the avatar sits beside the whole column or only beside the header and description.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults
import xyz.valmevex.compose.nativeui.theme.NativeThingTokens

@Composable
fun NativeThing(
    modifier: Modifier = Modifier,
    title: String? = null,
    titleExtra: String? = null,
    description: String? = null,
    content: String? = null,
    contentIndented: Boolean = false,
    descriptionModifier: Modifier = Modifier,
    contentModifier: Modifier = Modifier,
    avatar: (@Composable BoxScope.() -> Unit)? = null,
    header: (@Composable BoxScope.() -> Unit)? = null,
    headerExtra: (@Composable BoxScope.() -> Unit)? = null,
    descriptionContent: (@Composable BoxScope.() -> Unit)? = null,
    footer: (@Composable ColumnScope.() -> Unit)? = null,
    action: (@Composable ColumnScope.() -> Unit)? = null,
    defaultContent: (@Composable ColumnScope.() -> Unit)? = null,
) {
    // Reading the tokens once and passing them down keeps every helper on the same spacing, colors
    // and sizes.
    val tokens = NativeThemeDefaults.semantic.thing
    NativeThingTextProvider(tokens = tokens) {
        Row(modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            // Any one of the four header inputs counts as a header. NativeThingNonIndentedHeader
            // and NativeThingStackedHeader repeat this rule, so a change here must be made there
            // too.
            val hasHeader = header != null || title != null || headerExtra != null || titleExtra != null
            val hasDescription = descriptionContent != null || description != null
            val hasContent = content != null || defaultContent != null
            // The avatar counts here because, in non-indented mode, it is drawn inside the column.
            // Example: contentIndented false and only avatar set gives true, so the content below
            // gets sectionMarginTop.
            val hasNonIndentedHeaderCluster = !contentIndented && (avatar != null || hasHeader || hasDescription)
            // The avatar is left out because, in indented mode, it sits outside the column.
            // Example: contentIndented true and only avatar set gives false, so the content gets
            // no top gap.
            val hasIndentedLeadingContent = contentIndented && (hasHeader || hasDescription)

            // In indented mode the avatar is a sibling of the column, so every section in the
            // column lines up at the column's start edge to the right of the avatar.
            if (contentIndented && avatar != null) {
                NativeThingAvatar(tokens = tokens, content = avatar)
            }

            // weight(1f) gives the column all the row width the avatar does not take.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // In non-indented mode the avatar is passed into the header helper and drawn in
                // the same row as the title and description.
                if (!contentIndented) {
                    NativeThingNonIndentedHeader(
                        tokens = tokens,
                        title = title,
                        titleExtra = titleExtra,
                        avatar = avatar,
                        header = header,
                        headerExtra = headerExtra,
                        description = description,
                        descriptionContent = descriptionContent,
                        descriptionModifier = descriptionModifier,
                    )
                } else {
                    if (hasHeader) {
                        NativeThingStackedHeader(
                            tokens = tokens,
                            title = title,
                            titleExtra = titleExtra,
                            header = header,
                            headerExtra = headerExtra,
                        )
                    }
                    // NativeThingDescription returns early when both description inputs are null,
                    // so the header gap is applied only if a description is actually drawn.
                    NativeThingDescription(
                        modifier = if (hasHeader) {
                            descriptionModifier.padding(top = tokens.headerToDescriptionGap)
                        } else {
                            descriptionModifier
                        },
                        description = description,
                        descriptionContent = descriptionContent,
                    )
                }
                // Content gets sectionMarginTop only when a header cluster or leading content was
                // drawn above it in this column. Example: content alone gets no gap.
                NativeThingContent(
                    modifier = if (hasNonIndentedHeaderCluster || hasIndentedLeadingContent) {
                        contentModifier.padding(top = tokens.sectionMarginTop)
                    } else {
                        contentModifier
                    },
                    content = content,
                    defaultContent = defaultContent,
                )
                // The footer's gap also counts content as something above it. Example: footer
                // alone gets no padding; footer plus content gets sectionMarginTop.
                if (footer != null) {
                    Column(
                        modifier = if (hasNonIndentedHeaderCluster || hasIndentedLeadingContent || hasContent) {
                            Modifier.padding(top = tokens.sectionMarginTop)
                        } else {
                            Modifier
                        },
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                        content = footer,
                    )
                }
                // The action adds the footer to the list of possible sections above it, so it is
                // spaced from whichever section comes last.
                if (action != null) {
                    Column(
                        modifier = if (
                            hasNonIndentedHeaderCluster ||
                            hasIndentedLeadingContent ||
                            hasContent ||
                            footer != null
                        ) {
                            Modifier.padding(top = tokens.sectionMarginTop)
                        } else {
                            Modifier
                        },
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                        content = action,
                    )
                }
            }
        }
    }
}

/**
 * Provides tokens.textColor as LocalContentColor and merges color and fontSize into the current
 * text style. Plain Text children then inherit both, while the other fields of the ambient style
 * are kept.
 */
@Composable
private fun NativeThingTextProvider(
    tokens: NativeThingTokens,
    content: @Composable () -> Unit,
) {
    CompositionLocalProvider(
        LocalContentColor provides tokens.textColor,
    ) {
        ProvideTextStyle(
            LocalTextStyle.current.merge(
                TextStyle(
                    color = tokens.textColor,
                    fontSize = tokens.fontSize,
                ),
            ),
            content,
        )
    }
}

/**
 * Draws the avatar next to a column holding the stacked header and the description. It returns
 * with nothing emitted when all three are absent, so NativeThing never gets an empty Row.
 */
@Composable
private fun NativeThingNonIndentedHeader(
    tokens: NativeThingTokens,
    title: String?,
    titleExtra: String?,
    avatar: (@Composable BoxScope.() -> Unit)?,
    header: (@Composable BoxScope.() -> Unit)?,
    headerExtra: (@Composable BoxScope.() -> Unit)?,
    description: String?,
    descriptionContent: (@Composable BoxScope.() -> Unit)?,
    descriptionModifier: Modifier,
) {
    val hasHeader = header != null || title != null || headerExtra != null || titleExtra != null
    val hasDescription = descriptionContent != null || description != null

    if (avatar == null && !hasHeader && !hasDescription) {
        return
    }

    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        if (avatar != null) {
            NativeThingAvatar(tokens = tokens, content = avatar)
        }
        // With only an avatar, the row holds just the avatar box and no weighted column.
        if (hasHeader || hasDescription) {
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                if (hasHeader) {
                    NativeThingStackedHeader(
                        tokens = tokens,
                        title = title,
                        titleExtra = titleExtra,
                        header = header,
                        headerExtra = headerExtra,
                    )
                }
                NativeThingDescription(
                    modifier = if (hasHeader) {
                        descriptionModifier.padding(top = tokens.headerToDescriptionGap)
                    } else {
                        descriptionModifier
                    },
                    description = description,
                    descriptionContent = descriptionContent,
                )
            }
        }
    }
}

/**
 * Splits the header into a title side and an extra side. On each side a slot lambda takes
 * precedence over the matching string, and the extra is centered vertically against the title.
 */
@Composable
private fun NativeThingStackedHeader(
    tokens: NativeThingTokens,
    title: String?,
    titleExtra: String?,
    header: (@Composable BoxScope.() -> Unit)?,
    headerExtra: (@Composable BoxScope.() -> Unit)?,
) {
    val hasTitle = header != null || title != null
    val hasExtra = headerExtra != null || titleExtra != null

    if (!hasTitle && !hasExtra) {
        return
    }

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (hasTitle) {
            // The title box is weighted only when an extra exists. The title then fills the
            // leftover width and SpaceBetween pushes the extra to the end; without an extra the
            // title keeps its natural width.
            Box(
                modifier = if (hasExtra) Modifier.weight(1f) else Modifier,
                contentAlignment = Alignment.TopStart,
            ) {
                NativeThingTitle(tokens = tokens) {
                    if (header != null) {
                        Box(contentAlignment = Alignment.TopStart, content = header)
                    } else {
                        // title cannot be null here, because hasTitle is true and header is null.
                        // orEmpty only satisfies the nullable type.
                        Text(text = title.orEmpty())
                    }
                }
            }
        }
        if (hasExtra) {
            // avatarMarginEnd is reused as the gap between title and extra. With no title the
            // extra gets no padding and aligns to the start.
            Box(modifier = if (hasTitle) Modifier.padding(start = tokens.avatarMarginEnd) else Modifier, contentAlignment = if (hasTitle) Alignment.CenterEnd else Alignment.CenterStart) {
                if (headerExtra != null) {
                    headerExtra()
                } else {
                    Text(text = titleExtra.orEmpty())
                }
            }
        }
    }
}

/**
 * Overrides color, font size and font weight for the title on top of the ambient style. FontWeight
 * accepts only values from 1 to 1000 and throws otherwise, so tokens.titleFontWeight must stay in
 * that range.
 */
@Composable
private fun NativeThingTitle(
    tokens: NativeThingTokens,
    content: @Composable () -> Unit,
) {
    CompositionLocalProvider(LocalContentColor provides tokens.titleTextColor) {
        ProvideTextStyle(
            LocalTextStyle.current.merge(
                TextStyle(
                    color = tokens.titleTextColor,
                    fontSize = tokens.titleFontSize,
                    fontWeight = FontWeight(tokens.titleFontWeight),
                ),
            ),
            content,
        )
    }
}

/**
 * The RowScope receiver limits callers to Row content. The top and end padding offset the avatar
 * from the top edge and from the column that follows it.
 */
@Composable
private fun RowScope.NativeThingAvatar(
    tokens: NativeThingTokens,
    content: @Composable BoxScope.() -> Unit,
) {
    Box(
        modifier = Modifier.padding(top = tokens.avatarMarginTop, end = tokens.avatarMarginEnd),
        contentAlignment = Alignment.TopStart,
        content = content,
    )
}

/**
 * Draws descriptionContent if given, otherwise the description string. It emits nothing when both
 * are null, so the caller's padded modifier is dropped as well.
 */
@Composable
private fun NativeThingDescription(
    modifier: Modifier,
    description: String?,
    descriptionContent: (@Composable BoxScope.() -> Unit)?,
) {
    if (descriptionContent == null && description == null) {
        return
    }
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        if (descriptionContent != null) {
            descriptionContent()
        } else {
            Text(text = description.orEmpty())
        }
    }
}

/**
 * Draws defaultContent if given, otherwise the content string in a Column carrying the caller's
 * modifier. It emits nothing when both are null.
 */
@Composable
private fun NativeThingContent(
    modifier: Modifier,
    content: String?,
    defaultContent: (@Composable ColumnScope.() -> Unit)?,
) {
    if (content == null && defaultContent == null) {
        return
    }
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        if (defaultContent != null) {
            defaultContent()
        } else {
            Text(text = content.orEmpty())
        }
    }
}
