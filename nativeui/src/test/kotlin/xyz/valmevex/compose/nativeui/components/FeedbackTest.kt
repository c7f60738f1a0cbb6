/*
 * Checks the feedback and overlay components: loading bar, spin, spinner, skeleton, result, empty,
 * message, alert, notification, drawer, modal, float button, dialog and system notification. The
 * host-state classes hold an items list that a viewport or host composable renders. Each viewport
 * calls the host's destroy to dismiss, so each test can compare host.items with what is on screen.
 * Many tests turn autoAdvance off and step mainClock by hand to check durations and animations at
 * set times. Others send clicks, touch offsets, swipes or an Escape key press to the right node,
 * and flip mutableStateOf values to reopen or hide overlays.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.click
import androidx.compose.ui.test.swipe
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.pressKey
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.unit.Density
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.assertHeightIsEqualTo
import androidx.compose.ui.test.assertWidthIsEqualTo
import androidx.compose.ui.test.filterToOne
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import xyz.valmevex.compose.nativeui.theme.NativeTheme

@OptIn(ExperimentalTestApi::class)
class FeedbackTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun loadingBarStartsFinishesAndErrorsThroughItsController() {
        // Set inside composition, so it can be used only after setContent has run.
        lateinit var bar: NativeLoadingBarState
        rule.setContent {
            NativeTheme(darkTheme = false) {
                NativeLoadingBarProvider {
                    // useNativeLoadingBar is called inside NativeLoadingBarProvider's content,
                    // which is where it can read the state the provider supplies.
                    bar = useNativeLoadingBar()
                    Box(Modifier.size(200.dp))
                }
            }
        }
        // From here on, the bar's timed steps move only when the test calls advanceTimeBy.
        rule.mainClock.autoAdvance = false
        rule.runOnIdle { bar.start() }
        rule.mainClock.advanceTimeBy(1_000)
        assertEquals(NativeLoadingBarStatus.Starting, bar.status)
        assertTrue(bar.active)
        // One second after start, progress has left 0 but is still below 0.8, so start alone has
        // not completed the bar.
        assertTrue(bar.progress > 0f && bar.progress < 0.8f)

        rule.runOnIdle { bar.finish() }
        rule.mainClock.advanceTimeBy(300)
        // 300 ms after finish, progress is full.
        assertEquals(1f, bar.progress)
        // After the fade-out the bar resets itself.
        rule.mainClock.advanceTimeBy(1_000)
        // Another second covers the fade-out, after which status is Idle and progress is back to
        // 0.
        assertEquals(NativeLoadingBarStatus.Idle, bar.status)
        assertEquals(0f, bar.progress)

        // An error with no progress fills the bar at once in the error colour.
        rule.runOnIdle { bar.error() }
        rule.mainClock.advanceTimeBy(50)
        assertEquals(NativeLoadingBarStatus.Error, bar.status)
        // Error sets erroring alongside the Error status.
        assertTrue(bar.erroring)
        assertEquals(1f, bar.progress)
    }

    @Test
    fun spinCoversAndBlocksItsContentOnlyWhileSpinning() {
        var spinning by mutableStateOf(true)
        var clicks = 0
        rule.setContent {
            NativeTheme(darkTheme = false) {
                NativeSpin(spinning = spinning, description = "Loading") {
                    Text("Body", Modifier.clickable { clicks++ })
                }
            }
        }
        rule.onNodeWithText("Loading").assertExists()
        // While spinning, the overlay takes the click, so the body's handler must not run.
        rule.onNodeWithText("Body").performClick()
        assertEquals(0, clicks)

        // Dropping spinning must remove the Loading description and stop the overlay from blocking
        // clicks.
        spinning = false
        rule.waitForIdle()
        rule.onNodeWithText("Loading").assertDoesNotExist()
        rule.onNodeWithText("Body").performClick()
        // runOnIdle reads the counter only after the click has been processed.
        rule.runOnIdle { assertEquals(1, clicks) }
    }

    @Test
    fun spinnerAndSkeletonTakeTheirGivenSize() {
        rule.setContent {
            NativeTheme(darkTheme = false) {
                NativeLoadingSpinner(modifier = Modifier.testTag("spinner"), size = 24.dp, color = Color.Blue)
                NativeSkeleton(modifier = Modifier.testTag("skeleton"), width = 120.dp, height = 16.dp)
            }
        }
        // The spinner's size and the skeleton's width and height must come out as exact node
        // sizes.
        rule.onNodeWithTag("spinner").assertWidthIsEqualTo(24.dp).assertHeightIsEqualTo(24.dp)
        rule.onNodeWithTag("skeleton").assertWidthIsEqualTo(120.dp).assertHeightIsEqualTo(16.dp)
    }

    @Test
    fun resultShowsItsTextsAndSlotsForAStatusPicture() {
        rule.setContent {
            NativeTheme(darkTheme = false) {
                NativeResult(
                    status = NativeResultStatus.Status404,
                    title = "Not found",
                    description = "Nothing here",
                    footer = { Text("Back") },
                )
            }
        }
        // The 404 status picture is drawn besides these three nodes. The test only checks that
        // title, description and footer slot all render.
        rule.onNodeWithText("Not found").assertExists()
        rule.onNodeWithText("Nothing here").assertExists()
        rule.onNodeWithText("Back").assertExists()
    }

    @Test
    fun emptyShowsTheLocaleDescriptionAndHidesItOnRequest() {
        var showDescription by mutableStateOf(true)
        rule.setContent {
            NativeTheme(darkTheme = false) {
                NativeEmpty(text = "No data", showDescription = showDescription, extra = { Text("Add") })
            }
        }
        rule.onNodeWithText("No data").assertExists()
        rule.onNodeWithText("Add").assertExists()
        showDescription = false
        // No explicit wait is needed because the node lookup synchronises with composition, so the
        // showDescription change is already applied.
        rule.onNodeWithText("No data").assertDoesNotExist()
    }

    @Test
    fun messageCallsPostEachKindAndEachGoesAfterItsDurationOrWhenClosed() {
        val host = NativeMessageHostState()
        rule.setContent {
            NativeTheme(darkTheme = false) {
                // The viewport renders host.items and dismisses through host.destroy, so
                // host.items always lists the messages still live.
                NativeMessageViewport(messages = host.items, onDismiss = host::destroy)
            }
        }
        rule.mainClock.autoAdvance = false
        rule.runOnIdle {
            host.info("Info")
            host.success("Success")
            host.warning("Warning")
            host.error("Error", NativeMessageOptions(durationMillis = 6_000))
            host.loading("Loading", NativeMessageOptions(closable = true, durationMillis = 0))
        }
        // Half a second in, all five kinds are shown.
        rule.mainClock.advanceTimeBy(500)
        listOf("Info", "Success", "Warning", "Error", "Loading").forEach { rule.onNodeWithText(it).assertExists() }

        // The default duration is 3 s; a longer one and 0 (no auto close) keep theirs.
        rule.mainClock.advanceTimeBy(3_500)
        // At 500 + 3500 = 4000 ms, the three messages on the 3000 ms default are gone. Error, on
        // 6000 ms, and Loading, with no auto close, remain.
        listOf("Info", "Success", "Warning").forEach { rule.onNodeWithText(it).assertDoesNotExist() }
        rule.onNodeWithText("Error").assertExists()
        rule.onNodeWithText("Loading").assertExists()
        assertEquals(listOf("Error", "Loading"), host.items.map { it.content })

        // The closable one goes through its close button.
        rule.onNode(hasClickAction()).performClick()
        rule.mainClock.advanceTimeBy(1_000)
        rule.onNodeWithText("Loading").assertDoesNotExist()
        rule.mainClock.advanceTimeBy(3_000)
        // By 4000 + 1000 + 3000 = 8000 ms, Error has passed its 6000 ms duration, and the host
        // list is empty.
        rule.onNodeWithText("Error").assertDoesNotExist()
        assertTrue(host.items.isEmpty())
    }

    @Test
    fun closableAlertShowsItsTextsAndClosesUnlessOnCloseVetoes() {
        // onClose returns this flag. While it is false, a click on the close button is vetoed and
        // the alert stays.
        var allowClose = false
        var afterLeave = 0
        rule.setContent {
            NativeTheme(darkTheme = false) {
                NativeAlert(
                    text = "Disk almost full",
                    title = "Warning",
                    type = NativeAlertType.Warning,
                    closable = true,
                    onClose = { allowClose },
                    onAfterLeave = { afterLeave++ },
                )
            }
        }
        rule.onNodeWithText("Warning").assertExists()
        rule.onNode(hasClickAction()).performClick()
        rule.onNodeWithText("Disk almost full").assertExists()

        allowClose = true
        rule.onNode(hasClickAction()).performClick()
        rule.waitForIdle()
        rule.onNodeWithText("Disk almost full").assertDoesNotExist()
        // onAfterLeave must run exactly once, after the permitted close.
        rule.runOnIdle { assertEquals(1, afterLeave) }
    }

    @Test
    fun notificationShowsTitleContentAndActionsAndClosesOrTimesOut() {
        val host = NativeNotificationHostState()
        var actionClicks = 0
        var closed = 0
        rule.setContent {
            NativeTheme(darkTheme = false) {
                NativeNotificationViewport(items = host.items, onDismiss = host::destroy)
            }
        }
        rule.runOnIdle {
            host.open(
                NativeNotificationItem(
                    title = "Update ready",
                    content = "Restart to apply it",
                    type = NativeNotificationType.Info,
                    action = { Text("Restart", Modifier.clickable { actionClicks++ }) },
                    onClose = { closed++ },
                ),
            )
        }
        rule.onNodeWithText("Update ready").assertExists()
        rule.onNodeWithText("Restart to apply it").assertExists()
        // The action slot is composed as given, so its own clickable receives the click.
        rule.onNodeWithText("Restart").performClick()
        rule.runOnIdle { assertEquals(1, actionClicks) }

        // The close button is the other clickable node.
        rule.onAllNodes(hasClickAction()).filterToOne(hasText("Restart").not()).performClick()
        rule.waitForIdle()
        rule.onNodeWithText("Update ready").assertDoesNotExist()
        // Closing by the button must call the item's onClose once and remove the item from the
        // host.
        assertEquals(1, closed)
        assertTrue(host.items.isEmpty())

        rule.mainClock.autoAdvance = false
        // This open overload takes content and a duration. With the clock manual, 2000 ms means
        // the item is present at 1000 ms and gone by 3000 ms.
        rule.runOnIdle { host.open(content = "Saved", durationMillis = 2_000) }
        rule.mainClock.advanceTimeBy(1_000)
        rule.onNodeWithText("Saved").assertExists()
        rule.mainClock.advanceTimeBy(2_000)
        rule.onNodeWithText("Saved").assertDoesNotExist()
    }

    @Test
    fun drawerSlidesInFromItsSideAndClosesByMaskOrEscape() {
        var show by mutableStateOf(true)
        var maskClicks = 0
        val focus = FocusRequester()
        rule.setContent {
            NativeTheme(darkTheme = false) {
                // An 800 × 600 dp parent with Parent mount keeps the drawer inside this box, so a
                // 200 dp right panel starts at x = 600 dp.
                Box(Modifier.size(800.dp, 600.dp)) {
                    NativeDrawer(
                        show = show,
                        placement = NativeDrawerPlacement.Right,
                        width = 200.dp,
                        mount = NativeDrawerMount.Parent,
                        onUpdateShow = { show = it },
                        onMaskClick = { maskClicks++ },
                    ) {
                        NativeDrawerContent(title = "Panel") {
                            Text("Drawer body", Modifier.focusRequester(focus).focusable())
                        }
                    }
                }
            }
        }
        rule.waitForIdle()
        val left = rule.onNodeWithText("Drawer body").getBoundsInRoot().left
        // getBoundsInRoot reports dp, so the left edge is compared with 600 dp directly.
        assertTrue("panel sits at the right edge, got $left", left >= 600.dp)

        // A click on the mask, left of the panel, asks the caller to close.
        rule.onRoot().performTouchInput { click(Offset(100f, 100f)) }
        rule.waitForIdle()
        assertEquals(1, maskClicks)
        // The mask click reports through onMaskClick and also asks to close through
        // onUpdateShow(false).
        assertFalse(show)
        rule.onNodeWithText("Drawer body").assertDoesNotExist()

        show = true
        rule.waitForIdle()
        // Escape reaches the drawer only from a focused node inside it, hence the focusable body
        // and this focus request.
        rule.runOnIdle { focus.requestFocus() }
        rule.onNodeWithText("Drawer body").performKeyInput { pressKey(Key.Escape) }
        rule.waitForIdle()
        assertFalse(show)
        rule.onNodeWithText("Drawer body").assertDoesNotExist()
    }

    @Test
    fun maskLessDrawerClosesFromItsContentsCloseButton() {
        var show by mutableStateOf(true)
        rule.setContent {
            NativeTheme(darkTheme = false) {
                Box(Modifier.size(800.dp, 600.dp)) {
                    NativeDrawer(
                        show = show,
                        showMask = NativeDrawerMask.Hidden,
                        onUpdateShow = { show = it },
                    ) {
                        NativeDrawerContent(title = "Panel", closable = true) { Text("Drawer body") }
                    }
                }
            }
        }
        // With the mask hidden, the close button from NativeDrawerContent's closable is the only
        // clickable node.
        rule.onNode(hasClickAction()).performClick()
        rule.waitForIdle()
        assertFalse(show)
        rule.onNodeWithText("Drawer body").assertDoesNotExist()
    }

    @Test
    fun modalOpensAndClosesByCallerActionsMaskAndEscape() {
        var show by mutableStateOf(false)
        var positive = 0
        var negative = 0
        var masks = 0
        val focus = FocusRequester()
        rule.setContent {
            NativeTheme(darkTheme = false) {
                NativeModal(
                    show = show,
                    preset = NativeModalPreset.Dialog,
                    title = "Delete file?",
                    positiveText = "Delete",
                    negativeText = "Keep",
                    onUpdateShow = { show = it },
                    onPositiveClick = { positive++; true },
                    onNegativeClick = { negative++; true },
                    onMaskClick = { masks++ },
                    body = { Text("It cannot be undone", Modifier.focusRequester(focus).focusable()) },
                )
            }
        }
        rule.onNodeWithText("Delete file?").assertDoesNotExist()

        // Reopens the modal and waits until its title is back on screen before the next close path
        // is tried.
        fun open() {
            show = true
            rule.waitForIdle()
            rule.onNodeWithText("Delete file?").assertExists()
        }
        // Each close path must set show to false through onUpdateShow and remove the title from
        // the screen.
        fun assertClosed() {
            rule.waitForIdle()
            assertFalse(show)
            rule.onNodeWithText("Delete file?").assertDoesNotExist()
        }

        open()
        rule.onNodeWithText("Delete").performClick()
        // onPositiveClick returns true, which lets the modal close after counting the click.
        assertEquals(1, positive)
        assertClosed()

        open()
        rule.onNodeWithText("Keep").performClick()
        assertEquals(1, negative)
        assertClosed()

        open()
        // Touch offsets are relative to the body node, so negative offsets land outside the card
        // on the mask.
        rule.onNodeWithText("It cannot be undone").performTouchInput { click(Offset(-200f, -100f)) }
        assertEquals(1, masks)
        assertClosed()

        open()
        rule.runOnIdle { focus.requestFocus() }
        // Escape is sent from the focused body and must close the modal with no other callback
        // counted.
        rule.onNodeWithText("It cannot be undone").performKeyInput { pressKey(Key.Escape) }
        assertClosed()
    }

    @Test
    fun floatButtonGroupSitsAtItsOffsetsAndItsMenuOpensOnClick() {
        var clicks = 0
        rule.setContent {
            NativeTheme(darkTheme = false) {
                Box(Modifier.size(400.dp)) {
                    NativeFloatButtonGroup(right = 20.dp, bottom = 20.dp) {
                        NativeFloatButton(onClick = { clicks++ }) { Text("A") }
                        NativeFloatButton(
                            menuTrigger = NativeFloatButtonMenuTrigger.Click,
                            menu = { NativeFloatButton { Text("Menu item") } },
                        ) { Text("More") }
                    }
                }
            }
        }
        val bounds = rule.onNodeWithText("More").getBoundsInRoot()
        // The group sits 20 dp from the right and bottom of a 400 dp box, so its buttons reach
        // past 300 dp on both axes.
        assertTrue("group at the bottom right, got $bounds", bounds.right > 300.dp && bounds.bottom > 300.dp)
        rule.onNodeWithText("A").performClick()
        rule.runOnIdle { assertEquals(1, clicks) }

        rule.onNodeWithText("Menu item").assertDoesNotExist()
        rule.onNodeWithText("More").performClick()
        rule.waitForIdle()
        rule.onNodeWithText("Menu item").assertExists()
        // With the Click trigger, a second click on More closes the menu again.
        rule.onNodeWithText("More").performClick()
        rule.waitForIdle()
        rule.onNodeWithText("Menu item").assertDoesNotExist()
        // Opening and closing the menu must not reach A's handler, so clicks stays 1.
        assertEquals(1, clicks)
    }

    @Test
    fun dialogConfirmsCancelsOrIsDismissedWithoutTheOtherCallbacks() {
        val host = NativeDialogHostState()
        val calls = mutableListOf<String>()
        rule.setContent {
            NativeTheme(darkTheme = false) {
                // Each host item composes an open dialog. Every callback records its name and then
                // destroys the item, so the dialog leaves on any path.
                host.items.forEach { item ->
                    NativeDialog(
                        open = true,
                        title = item.title,
                        content = item.content,
                        onConfirm = { calls += "confirm"; host.destroy(item.id) },
                        onCancel = { calls += "cancel"; host.destroy(item.id) },
                        onDismiss = { calls += "dismiss"; host.destroy(item.id) },
                        confirmText = item.confirmText,
                        cancelText = item.cancelText,
                    )
                }
            }
        }
        rule.runOnIdle { host.open("Remove?", "Gone for good", confirmText = "Yes", cancelText = "No") }
        rule.onNodeWithText("Gone for good").assertExists()
        rule.onNodeWithText("Yes").performClick()
        rule.waitForIdle()
        rule.onNodeWithText("Gone for good").assertDoesNotExist()

        rule.runOnIdle { host.open("Remove?", "Gone for good", confirmText = "Yes", cancelText = "No") }
        rule.onNodeWithText("No").performClick()
        rule.waitForIdle()
        // Confirm and cancel are each recorded once, and neither path also fires onDismiss.
        assertEquals(listOf("confirm", "cancel"), calls)
    }

    @Test
    fun modalProviderOpensModalsFromUseNativeModalAndTheCardClosesThem() {
        lateinit var modals: NativeModalHostState
        rule.setContent {
            NativeTheme(darkTheme = false) {
                NativeModalProvider {
                    // useNativeModal is called inside NativeModalProvider, so the handle opens
                    // modals that the provider shows.
                    modals = useNativeModal()
                }
            }
        }
        rule.runOnIdle { modals.open(title = "Settings", content = "Nothing to change") }
        rule.onNodeWithText("Settings").assertExists()
        rule.onNodeWithText("Nothing to change").assertExists()
        // The card's close button is the only small clickable node.
        val clickables = rule.onAllNodes(hasClickAction())
        // A clickable node narrower than 40 dp, converted to pixels, is taken as the close button,
        // and the first such index is used.
        val closeIndex = clickables.fetchSemanticsNodes().indexOfFirst { it.boundsInRoot.width < with(rule.density) { 40.dp.toPx() } }
        clickables[closeIndex].performClick()
        rule.waitForIdle()
        rule.onNodeWithText("Settings").assertDoesNotExist()
        // Closing the card must also remove the modal from the host's items.
        assertTrue(modals.items.isEmpty())
    }

    @Test
    fun resizableDrawerWidthFollowsItsEdgeWithinMinAndMax() {
        val widths = mutableListOf<Dp>()
        rule.setContent {
            NativeTheme(darkTheme = false) {
                Box(Modifier.size(800.dp, 600.dp)) {
                    NativeDrawer(
                        show = true,
                        placement = NativeDrawerPlacement.Right,
                        resizable = true,
                        defaultWidth = 200.dp,
                        minWidth = 150.dp,
                        maxWidth = 300.dp,
                        mount = NativeDrawerMount.Parent,
                        onUpdateWidth = { widths += it },
                    ) { Text("Resizable") }
                }
            }
        }
        rule.waitForIdle()
        // Drag the inner edge of the panel (x = 600 dp) far to the left.
        val edge = with(rule.density) { Offset(601.dp.toPx(), 300.dp.toPx()) }
        // Dragging 250 dp left from the 200 dp default would give 450 dp. The reported width must
        // stop at the 300 dp max.
        rule.onRoot().performTouchInput { swipe(edge, edge - Offset(with(rule.density) { 250.dp.toPx() }, 0f)) }
        rule.waitForIdle()
        assertTrue("resize reported, got $widths", widths.isNotEmpty())
        assertEquals(300.dp, widths.last())
    }

    @Test
    fun drawerCastsASoftShadowBesideItsPanel() {
        rule.setContent {
            NativeTheme(darkTheme = false) {
                Box(Modifier.size(800.dp, 600.dp).background(Color.White).testTag("host")) {
                    NativeDrawer(
                        show = true,
                        showMask = NativeDrawerMask.Hidden,
                        placement = NativeDrawerPlacement.Right,
                        width = 200.dp,
                        mount = NativeDrawerMount.Parent,
                    ) { Text("Shadowed") }
                }
            }
        }
        rule.waitForIdle()
        // The host is painted white, so any darkening beside the panel comes from the drawer.
        val pixels = rule.onNodeWithTag("host").captureToImage().toPixelMap()
        // 8 dp left of the panel's edge (x = 600 dp) the shadow darkens the white behind it.
        val beside = with(rule.density) { pixels[(592.dp.toPx()).toInt(), (300.dp.toPx()).toInt()] }
        // Any red channel below 0.99 counts as darker than the white background.
        assertTrue("shadow beside the panel, got $beside", beside.red < 0.99f)
    }

    @Test
    fun vetoesAndDisabledClosePathsKeepModalAndNotificationOpen() {
        var show by mutableStateOf(true)
        var masks = 0
        val host = NativeNotificationHostState()
        rule.setContent {
            NativeTheme(darkTheme = false) {
                NativeModal(
                    show = show,
                    preset = NativeModalPreset.Dialog,
                    title = "Unsaved",
                    positiveText = "Save",
                    closable = false,
                    maskClosable = false,
                    onUpdateShow = { show = it },
                    onPositiveClick = { false },
                    onMaskClick = { masks++ },
                )
                NativeNotificationViewport(items = host.items, onDismiss = host::destroy)
            }
        }
        // onPositiveClick returns false, so Save must leave the modal open.
        rule.onNodeWithText("Save").performClick()
        // With maskClosable false, the mask click is still reported through onMaskClick, but show
        // must stay true.
        rule.onNodeWithText("Unsaved").performTouchInput { click(Offset(-150f, -150f)) }
        rule.waitForIdle()
        assertEquals(1, masks)
        assertTrue(show)
        rule.onNodeWithText("Unsaved").assertExists()

        // With the modal hidden, the first clickable node is taken as the notification's close
        // button.
        show = false
        // onBeforeClose returns false, so the close click must leave the notification in place and
        // in host.items.
        rule.runOnIdle { host.open(NativeNotificationItem(title = "Sticky", onBeforeClose = { false })) }
        rule.onAllNodes(hasClickAction()).onFirst().performClick()
        rule.waitForIdle()
        rule.onNodeWithText("Sticky").assertExists()
        assertEquals(1, host.items.size)
    }

    @Test
    fun systemNotificationCallsReportFalseAndUnsupportedWhereTheTrayIsUnsupported() {
        // Tests run headless, where AWT has no system tray.
        assertFalse(java.awt.SystemTray.isSupported())
        // Without a tray, sending reports false. Both the permission query and the suspending
        // request, run through runBlocking, report Unsupported.
        assertFalse(nativeNotifySystemNotification("Title", "Content", NativeSystemNotificationType.Warning))
        assertEquals(NativeSystemNotificationPermission.Unsupported, nativeSystemNotificationPermission())
        assertEquals(
            NativeSystemNotificationPermission.Unsupported,
            runBlocking { nativeRequestSystemNotificationPermission() },
        )
    }

    @Test
    fun modalHostKeepsALaterModalEnteredWhenAnEarlierOneIsRemoved() {
        val host = NativeModalHostState()
        var entered = 0
        rule.setContent { NativeTheme(darkTheme = false) { NativeModalHost(host) } }
        lateinit var first: NativeModalReactive
        rule.runOnIdle {
            // create returns a reactive handle whose id is what destroy takes.
            first = host.create(NativeModalOptions(title = "First"))
            host.create(NativeModalOptions(title = "Second", onAfterEnter = { entered++ }))
        }
        rule.waitForIdle()
        rule.runOnIdle { host.destroy(first.id) }
        // One second covers First leaving. Second must be the only item left, with onAfterEnter
        // run once, not again after First was removed.
        rule.mainClock.advanceTimeBy(1_000)
        assertEquals(listOf("Second"), host.items.map { it.title })
        assertEquals(1, entered)
    }

    @Test
    fun notificationWithoutAnimationKeepsItsModifier() {
        rule.setContent {
            NativeTheme(darkTheme = false) {
                NativeNotification(
                    item = NativeNotificationItem(content = "Plain"),
                    modifier = Modifier.testTag("note").width(300.dp),
                    animateVisibility = false,
                )
            }
        }
        rule.onNodeWithTag("note").assertWidthIsEqualTo(300.dp)
    }

    @Test
    fun notificationContentSits12dpBelowACustomDescription() {
        rule.setContent {
            NativeTheme(darkTheme = false) {
                NativeNotificationMain(
                    item = NativeNotificationItem(content = "Body", renderDescription = { Text("Custom") }),
                    closable = false,
                )
            }
        }
        val gap = rule.onNodeWithText("Body").getBoundsInRoot().top - rule.onNodeWithText("Custom").getBoundsInRoot().bottom
        // getBoundsInRoot reports dp, so gap.value is in dp, checked to within half a dp.
        assertEquals(12f, gap.value, 0.5f)
    }

    @Test
    fun spinnerStrokeWidthIsInDp() {
        rule.setContent {
            // Density 3 makes dp and pixels differ, so a stroke width wrongly read as 6 px would
            // show up as a much thinner ring.
            CompositionLocalProvider(LocalDensity provides Density(3f)) {
                NativeLoadingSpinner(Modifier.testTag("ring"), size = 24.dp, color = Color.Blue, strokeWidth = 6f, trackAlpha = 1f)
            }
        }
        val pixels = rule.onNodeWithTag("ring").captureToImage().toPixelMap()
        // 6 dp at density 3 is 18 px, and at least half of the ring lies inside the canvas.
        val thick = (0 until pixels.width / 2).count { pixels[it, pixels.height / 2].blue > 0.5f }
        // More than 7 blue pixels on that half row is more than a 6 px stroke could cover.
        assertTrue("ring is $thick px thick", thick > 7)
    }
}
