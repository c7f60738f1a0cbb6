/*
 * Declares 46 lazily built DrawableResource handles as extension properties on Res.drawable, and a
 * function that gathers all of them into a map supplied by the caller. Each property builds its
 * resource on first read. The id is "drawable:" plus the property name, and the resource holds a
 * single ResourceItem with no qualifiers that points at one file under the MD prefix. Calling the
 * collector reads every property, which forces all the lazy initializers at once. For lookups to
 * work, the property names, the id strings, the file paths and the collector's map keys must stay
 * in step.
 */
package xyz.valmevex.compose.nativeui.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceContentHash
import org.jetbrains.compose.resources.ResourceItem

/**
 * Shared root for every ResourceItem path below. It ends with a slash, so appending "drawable/"
 * and a file name gives a full relative path, e.g.
 * "composeResources/xyz.valmevex.compose.nativeui.generated.resources/drawable/empty.svg".
 * Changing this value moves all 46 lookups at once, so it must match the folder where the assets
 * are packaged.
 */
private const val MD: String = "composeResources/xyz.valmevex.compose.nativeui.generated.resources/"

@delegate:ResourceContentHash(1620038668)
internal val Res.drawable.compose_multiplatform: DrawableResource by lazy {
      // The only entry whose file name differs from its key. The key uses underscores, but the
      // file is "compose-multiplatform.xml", with hyphens and an .xml extension rather than .svg.
      // Renaming the key does not rename the file, so this path must still match the asset on
      // disk. With the prefix it resolves to
      // "composeResources/xyz.valmevex.compose.nativeui.generated.resources/drawable/compose-multiplatform.xml".
      DrawableResource(
    "drawable:compose_multiplatform",
    setOf(
      ResourceItem(emptySet(), "${MD}drawable/compose-multiplatform.xml", -1, -1),
    )
  )
}

/**
 * Kotlin's lazy uses synchronized initialization by default. Concurrent first reads of
 * date_picker_backward therefore still construct only one DrawableResource, and every later read
 * returns that same instance.
 */
@delegate:ResourceContentHash(951329868)
internal val Res.drawable.date_picker_backward: DrawableResource by lazy {
      // The rule every remaining entry follows: the id is "drawable:" plus the key, and the single
      // path is MD plus "drawable/" plus the key plus ".svg". Here that gives
      // "drawable:date_picker_backward" and a path ending in "drawable/date_picker_backward.svg".
      DrawableResource(
    "drawable:date_picker_backward",
    setOf(
      ResourceItem(emptySet(), "${MD}drawable/date_picker_backward.svg", -1, -1),
    )
  )
}

@delegate:ResourceContentHash(189392572)
internal val Res.drawable.date_picker_calendar: DrawableResource by lazy {
      // With an empty qualifier set, this is the only variant listed for the resource. No locale,
      // theme or density copy exists to choose from, so any lookup of this resource can only
      // resolve to this one path.
      DrawableResource(
    "drawable:date_picker_calendar",
    setOf(
      ResourceItem(emptySet(), "${MD}drawable/date_picker_calendar.svg", -1, -1),
    )
  )
}

@delegate:ResourceContentHash(-1253857729)
internal val Res.drawable.date_picker_fast_backward: DrawableResource by lazy {
      // The two trailing -1 arguments fill ResourceItem's offset and size parameters. Every entry
      // in this file passes the same pair.
      DrawableResource(
    "drawable:date_picker_fast_backward",
    setOf(
      ResourceItem(emptySet(), "${MD}drawable/date_picker_fast_backward.svg", -1, -1),
    )
  )
}

@delegate:ResourceContentHash(-1324551540)
internal val Res.drawable.date_picker_fast_forward: DrawableResource by lazy {
      // Nothing derives the id string or the path from the property name; both are plain literals.
      // Renaming the property alone therefore leaves "drawable:date_picker_fast_forward" and the
      // .svg path unchanged. The property, the id, the file on disk and the collector key have to
      // be renamed together.
      DrawableResource(
    "drawable:date_picker_fast_forward",
    setOf(
      ResourceItem(emptySet(), "${MD}drawable/date_picker_fast_forward.svg", -1, -1),
    )
  )
}

@delegate:ResourceContentHash(900481515)
internal val Res.drawable.date_picker_forward: DrawableResource by lazy {
      // A typo in the id or path literal still compiles. It only shows up when the resource is
      // loaded and the file is not found under the built path.
      DrawableResource(
    "drawable:date_picker_forward",
    setOf(
      ResourceItem(emptySet(), "${MD}drawable/date_picker_forward.svg", -1, -1),
    )
  )
}

@delegate:ResourceContentHash(-86359956)
internal val Res.drawable.date_picker_to: DrawableResource by lazy {
      // Like every entry, nothing is built until the property is first read. That happens either
      // by direct access or through the collector at the end of the file.
      DrawableResource(
    "drawable:date_picker_to",
    setOf(
      ResourceItem(emptySet(), "${MD}drawable/date_picker_to.svg", -1, -1),
    )
  )
}

@delegate:ResourceContentHash(1447745544)
internal val Res.drawable.dynamic_input_add: DrawableResource by lazy {
      DrawableResource(
    "drawable:dynamic_input_add",
    setOf(
      ResourceItem(emptySet(), "${MD}drawable/dynamic_input_add.svg", -1, -1),
    )
  )
}

@delegate:ResourceContentHash(-1478347139)
internal val Res.drawable.dynamic_input_arrow_down: DrawableResource by lazy {
      // The id and path repeat the property name verbatim, underscores included. This gives
      // "drawable/dynamic_input_arrow_down.svg" under the MD root.
      DrawableResource(
    "drawable:dynamic_input_arrow_down",
    setOf(
      ResourceItem(emptySet(), "${MD}drawable/dynamic_input_arrow_down.svg", -1, -1),
    )
  )
}

@delegate:ResourceContentHash(-24620550)
internal val Res.drawable.dynamic_input_arrow_up: DrawableResource by lazy {
      DrawableResource(
    "drawable:dynamic_input_arrow_up",
    setOf(
      ResourceItem(emptySet(), "${MD}drawable/dynamic_input_arrow_up.svg", -1, -1),
    )
  )
}

@delegate:ResourceContentHash(-21830220)
internal val Res.drawable.dynamic_input_remove: DrawableResource by lazy {
      DrawableResource(
    "drawable:dynamic_input_remove",
    setOf(
      ResourceItem(emptySet(), "${MD}drawable/dynamic_input_remove.svg", -1, -1),
    )
  )
}

@delegate:ResourceContentHash(431933882)
internal val Res.drawable.empty: DrawableResource by lazy {
      // The key "empty" still refers to a real asset, empty.svg. Reading this property yields an
      // ordinary DrawableResource with one item, not a missing or null resource.
      DrawableResource(
    "drawable:empty",
    setOf(
      ResourceItem(emptySet(), "${MD}drawable/empty.svg", -1, -1),
    )
  )
}

@delegate:ResourceContentHash(919255402)
internal val Res.drawable.image_toolbar_close: DrawableResource by lazy {
      DrawableResource(
    "drawable:image_toolbar_close",
    setOf(
      ResourceItem(emptySet(), "${MD}drawable/image_toolbar_close.svg", -1, -1),
    )
  )
}

@delegate:ResourceContentHash(-1204734509)
internal val Res.drawable.image_toolbar_download: DrawableResource by lazy {
      // Each image_toolbar entry is its own resource with its own id and file. None of them share
      // an item or a path with another entry.
      DrawableResource(
    "drawable:image_toolbar_download",
    setOf(
      ResourceItem(emptySet(), "${MD}drawable/image_toolbar_download.svg", -1, -1),
    )
  )
}

@delegate:ResourceContentHash(50254134)
internal val Res.drawable.image_toolbar_next: DrawableResource by lazy {
      DrawableResource(
    "drawable:image_toolbar_next",
    setOf(
      ResourceItem(emptySet(), "${MD}drawable/image_toolbar_next.svg", -1, -1),
    )
  )
}

@delegate:ResourceContentHash(1161583383)
internal val Res.drawable.image_toolbar_prev: DrawableResource by lazy {
      DrawableResource(
    "drawable:image_toolbar_prev",
    setOf(
      ResourceItem(emptySet(), "${MD}drawable/image_toolbar_prev.svg", -1, -1),
    )
  )
}

@delegate:ResourceContentHash(1207590151)
internal val Res.drawable.image_toolbar_resize_small: DrawableResource by lazy {
      DrawableResource(
    "drawable:image_toolbar_resize_small",
    setOf(
      ResourceItem(emptySet(), "${MD}drawable/image_toolbar_resize_small.svg", -1, -1),
    )
  )
}

@delegate:ResourceContentHash(1052267126)
internal val Res.drawable.image_toolbar_rotate_clockwise: DrawableResource by lazy {
      DrawableResource(
    "drawable:image_toolbar_rotate_clockwise",
    setOf(
      ResourceItem(emptySet(), "${MD}drawable/image_toolbar_rotate_clockwise.svg", -1, -1),
    )
  )
}

@delegate:ResourceContentHash(707950713)
internal val Res.drawable.image_toolbar_rotate_counterclockwise: DrawableResource by lazy {
      // This is the longest key in the file. Its id, its path and its collector key all spell out
      // the full name; nothing here shortens it.
      DrawableResource(
    "drawable:image_toolbar_rotate_counterclockwise",
    setOf(
      ResourceItem(emptySet(), "${MD}drawable/image_toolbar_rotate_counterclockwise.svg", -1, -1),
    )
  )
}

@delegate:ResourceContentHash(321929540)
internal val Res.drawable.image_toolbar_zoom_in: DrawableResource by lazy {
      DrawableResource(
    "drawable:image_toolbar_zoom_in",
    setOf(
      ResourceItem(emptySet(), "${MD}drawable/image_toolbar_zoom_in.svg", -1, -1),
    )
  )
}

@delegate:ResourceContentHash(2052681860)
internal val Res.drawable.image_toolbar_zoom_out: DrawableResource by lazy {
      DrawableResource(
    "drawable:image_toolbar_zoom_out",
    setOf(
      ResourceItem(emptySet(), "${MD}drawable/image_toolbar_zoom_out.svg", -1, -1),
    )
  )
}

@delegate:ResourceContentHash(1217656990)
internal val Res.drawable.input_clear: DrawableResource by lazy {
      DrawableResource(
    "drawable:input_clear",
    setOf(
      ResourceItem(emptySet(), "${MD}drawable/input_clear.svg", -1, -1),
    )
  )
}

@delegate:ResourceContentHash(-1474769421)
internal val Res.drawable.input_eye_hide: DrawableResource by lazy {
      DrawableResource(
    "drawable:input_eye_hide",
    setOf(
      ResourceItem(emptySet(), "${MD}drawable/input_eye_hide.svg", -1, -1),
    )
  )
}

@delegate:ResourceContentHash(-533244238)
internal val Res.drawable.input_eye_hide_d: DrawableResource by lazy {
      // The "_d" suffix is part of the key and the file name, not a qualifier: the qualifier set
      // is as empty as for input_eye_hide. The two are separate resources reached through separate
      // keys.
      DrawableResource(
    "drawable:input_eye_hide_d",
    setOf(
      ResourceItem(emptySet(), "${MD}drawable/input_eye_hide_d.svg", -1, -1),
    )
  )
}

@delegate:ResourceContentHash(2103259098)
internal val Res.drawable.input_eye_show: DrawableResource by lazy {
      DrawableResource(
    "drawable:input_eye_show",
    setOf(
      ResourceItem(emptySet(), "${MD}drawable/input_eye_show.svg", -1, -1),
    )
  )
}

@delegate:ResourceContentHash(-801770980)
internal val Res.drawable.input_eye_show_d: DrawableResource by lazy {
      // Same pairing as above. Reading input_eye_show_d never builds input_eye_show or falls back
      // to it, because each lazy block builds only its own resource.
      DrawableResource(
    "drawable:input_eye_show_d",
    setOf(
      ResourceItem(emptySet(), "${MD}drawable/input_eye_show_d.svg", -1, -1),
    )
  )
}

@delegate:ResourceContentHash(-1033647286)
internal val Res.drawable.logo_nativeui: DrawableResource by lazy {
      DrawableResource(
    "drawable:logo_nativeui",
    setOf(
      ResourceItem(emptySet(), "${MD}drawable/logo_nativeui.svg", -1, -1),
    )
  )
}

@delegate:ResourceContentHash(-651146500)
internal val Res.drawable.message_error: DrawableResource by lazy {
      DrawableResource(
    "drawable:message_error",
    setOf(
      ResourceItem(emptySet(), "${MD}drawable/message_error.svg", -1, -1),
    )
  )
}

@delegate:ResourceContentHash(921314300)
internal val Res.drawable.message_info: DrawableResource by lazy {
      DrawableResource(
    "drawable:message_info",
    setOf(
      ResourceItem(emptySet(), "${MD}drawable/message_info.svg", -1, -1),
    )
  )
}

@delegate:ResourceContentHash(-1134207147)
internal val Res.drawable.message_success: DrawableResource by lazy {
      DrawableResource(
    "drawable:message_success",
    setOf(
      ResourceItem(emptySet(), "${MD}drawable/message_success.svg", -1, -1),
    )
  )
}

@delegate:ResourceContentHash(837486723)
internal val Res.drawable.message_warning: DrawableResource by lazy {
      DrawableResource(
    "drawable:message_warning",
    setOf(
      ResourceItem(emptySet(), "${MD}drawable/message_warning.svg", -1, -1),
    )
  )
}

@delegate:ResourceContentHash(-175097489)
internal val Res.drawable.rate_star: DrawableResource by lazy {
      DrawableResource(
    "drawable:rate_star",
    setOf(
      ResourceItem(emptySet(), "${MD}drawable/rate_star.svg", -1, -1),
    )
  )
}

@delegate:ResourceContentHash(-1891812304)
internal val Res.drawable.result_status_403: DrawableResource by lazy {
      // The digits are ordinary characters of the key and file name. The path ends in
      // "drawable/result_status_403.svg", and the collector key is "result_status_403".
      DrawableResource(
    "drawable:result_status_403",
    setOf(
      ResourceItem(emptySet(), "${MD}drawable/result_status_403.svg", -1, -1),
    )
  )
}

@delegate:ResourceContentHash(-1600157781)
internal val Res.drawable.result_status_404: DrawableResource by lazy {
      DrawableResource(
    "drawable:result_status_404",
    setOf(
      ResourceItem(emptySet(), "${MD}drawable/result_status_404.svg", -1, -1),
    )
  )
}

@delegate:ResourceContentHash(1231938520)
internal val Res.drawable.result_status_418: DrawableResource by lazy {
      DrawableResource(
    "drawable:result_status_418",
    setOf(
      ResourceItem(emptySet(), "${MD}drawable/result_status_418.svg", -1, -1),
    )
  )
}

@delegate:ResourceContentHash(-903942695)
internal val Res.drawable.result_status_500: DrawableResource by lazy {
      DrawableResource(
    "drawable:result_status_500",
    setOf(
      ResourceItem(emptySet(), "${MD}drawable/result_status_500.svg", -1, -1),
    )
  )
}

@delegate:ResourceContentHash(899115871)
internal val Res.drawable.upload_add: DrawableResource by lazy {
      // The upload entries follow the same single-item rule as the rest. Each maps to exactly one
      // .svg file named after its key.
      DrawableResource(
    "drawable:upload_add",
    setOf(
      ResourceItem(emptySet(), "${MD}drawable/upload_add.svg", -1, -1),
    )
  )
}

@delegate:ResourceContentHash(-99124880)
internal val Res.drawable.upload_attach: DrawableResource by lazy {
      DrawableResource(
    "drawable:upload_attach",
    setOf(
      ResourceItem(emptySet(), "${MD}drawable/upload_attach.svg", -1, -1),
    )
  )
}

@delegate:ResourceContentHash(452613116)
internal val Res.drawable.upload_cancel: DrawableResource by lazy {
      DrawableResource(
    "drawable:upload_cancel",
    setOf(
      ResourceItem(emptySet(), "${MD}drawable/upload_cancel.svg", -1, -1),
    )
  )
}

@delegate:ResourceContentHash(-761911586)
internal val Res.drawable.upload_document: DrawableResource by lazy {
      DrawableResource(
    "drawable:upload_document",
    setOf(
      ResourceItem(emptySet(), "${MD}drawable/upload_document.svg", -1, -1),
    )
  )
}

@delegate:ResourceContentHash(-515872665)
internal val Res.drawable.upload_download: DrawableResource by lazy {
      DrawableResource(
    "drawable:upload_download",
    setOf(
      ResourceItem(emptySet(), "${MD}drawable/upload_download.svg", -1, -1),
    )
  )
}

@delegate:ResourceContentHash(1547738970)
internal val Res.drawable.upload_eye: DrawableResource by lazy {
      DrawableResource(
    "drawable:upload_eye",
    setOf(
      ResourceItem(emptySet(), "${MD}drawable/upload_eye.svg", -1, -1),
    )
  )
}

@delegate:ResourceContentHash(878184966)
internal val Res.drawable.upload_folder: DrawableResource by lazy {
      DrawableResource(
    "drawable:upload_folder",
    setOf(
      ResourceItem(emptySet(), "${MD}drawable/upload_folder.svg", -1, -1),
    )
  )
}

@delegate:ResourceContentHash(1531124796)
internal val Res.drawable.upload_image: DrawableResource by lazy {
      DrawableResource(
    "drawable:upload_image",
    setOf(
      ResourceItem(emptySet(), "${MD}drawable/upload_image.svg", -1, -1),
    )
  )
}

@delegate:ResourceContentHash(1665182034)
internal val Res.drawable.upload_retry: DrawableResource by lazy {
      DrawableResource(
    "drawable:upload_retry",
    setOf(
      ResourceItem(emptySet(), "${MD}drawable/upload_retry.svg", -1, -1),
    )
  )
}

/**
 * Each lazy block here has its own hash annotation. Adding an entry means copying the whole shape:
 * the annotation, the lazy property and the DrawableResource with its id and path.
 */
@delegate:ResourceContentHash(-575465612)
internal val Res.drawable.upload_trash: DrawableResource by lazy {
      DrawableResource(
    "drawable:upload_trash",
    setOf(
      ResourceItem(emptySet(), "${MD}drawable/upload_trash.svg", -1, -1),
    )
  )
}

/**
 * Callers must opt in to InternalResourceApi before they can call this function.
 */
@InternalResourceApi
internal fun _collectCommonMainDrawable0Resources(map: MutableMap<String, DrawableResource>) {
  // Reading each Res.drawable property here runs its lazy initializer if it has not run yet. After
  // this function returns, all 46 DrawableResource objects exist, even ones no screen has used.
  map.put("compose_multiplatform", Res.drawable.compose_multiplatform)
  map.put("date_picker_backward", Res.drawable.date_picker_backward)
  map.put("date_picker_calendar", Res.drawable.date_picker_calendar)
  map.put("date_picker_fast_backward", Res.drawable.date_picker_fast_backward)
  map.put("date_picker_fast_forward", Res.drawable.date_picker_fast_forward)
  map.put("date_picker_forward", Res.drawable.date_picker_forward)
  map.put("date_picker_to", Res.drawable.date_picker_to)
  map.put("dynamic_input_add", Res.drawable.dynamic_input_add)
  map.put("dynamic_input_arrow_down", Res.drawable.dynamic_input_arrow_down)
  map.put("dynamic_input_arrow_up", Res.drawable.dynamic_input_arrow_up)
  map.put("dynamic_input_remove", Res.drawable.dynamic_input_remove)
  map.put("empty", Res.drawable.empty)
  map.put("image_toolbar_close", Res.drawable.image_toolbar_close)
  map.put("image_toolbar_download", Res.drawable.image_toolbar_download)
  map.put("image_toolbar_next", Res.drawable.image_toolbar_next)
  map.put("image_toolbar_prev", Res.drawable.image_toolbar_prev)
  map.put("image_toolbar_resize_small", Res.drawable.image_toolbar_resize_small)
  map.put("image_toolbar_rotate_clockwise", Res.drawable.image_toolbar_rotate_clockwise)
  // This call is split over two lines only because the name is long. It is a single put, like the
  // others.
  map.put("image_toolbar_rotate_counterclockwise",
      Res.drawable.image_toolbar_rotate_counterclockwise)
  map.put("image_toolbar_zoom_in", Res.drawable.image_toolbar_zoom_in)
  map.put("image_toolbar_zoom_out", Res.drawable.image_toolbar_zoom_out)
  // The puts follow alphabetical key order. That order is only visible if the caller's map keeps
  // insertion order; a hash-ordered map ignores it.
  map.put("input_clear", Res.drawable.input_clear)
  map.put("input_eye_hide", Res.drawable.input_eye_hide)
  map.put("input_eye_hide_d", Res.drawable.input_eye_hide_d)
  map.put("input_eye_show", Res.drawable.input_eye_show)
  map.put("input_eye_show_d", Res.drawable.input_eye_show_d)
  map.put("logo_nativeui", Res.drawable.logo_nativeui)
  map.put("message_error", Res.drawable.message_error)
  map.put("message_info", Res.drawable.message_info)
  map.put("message_success", Res.drawable.message_success)
  map.put("message_warning", Res.drawable.message_warning)
  map.put("rate_star", Res.drawable.rate_star)
  map.put("result_status_403", Res.drawable.result_status_403)
  map.put("result_status_404", Res.drawable.result_status_404)
  map.put("result_status_418", Res.drawable.result_status_418)
  map.put("result_status_500", Res.drawable.result_status_500)
  map.put("upload_add", Res.drawable.upload_add)
  map.put("upload_attach", Res.drawable.upload_attach)
  map.put("upload_cancel", Res.drawable.upload_cancel)
  map.put("upload_document", Res.drawable.upload_document)
  map.put("upload_download", Res.drawable.upload_download)
  map.put("upload_eye", Res.drawable.upload_eye)
  map.put("upload_folder", Res.drawable.upload_folder)
  map.put("upload_image", Res.drawable.upload_image)
  map.put("upload_retry", Res.drawable.upload_retry)
  // This is the last put. Any property added above needs its own line here too. Without it, the
  // resource can still be reached through Res.drawable but is missing from the collected map.
  map.put("upload_trash", Res.drawable.upload_trash)
}
