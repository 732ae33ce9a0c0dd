/*
 * Builds a two-tab client screen for the auto-panic feature. One tab edits FiguraLiteConfig's
 * panic toggle, distance and update interval beside a searchable list of nearby players; the other
 * manages the ignored-player names. method_25426 derives the panel geometry from field_22789 and
 * field_22790, then hands off to initSettings or initIgnoreList, which add widgets and set the
 * shared list rectangle and visibleRows. Rendering, wheel scrolling and clicks all read that
 * rectangle, so both init paths must set it before the first frame. Ignore edits and the panic
 * toggle are saved at once, while slider values reach the config only when Save is pressed.
 */
package net.meltavo.figura.client;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.meltavo.figura.FiguraLite;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_342;
import net.minecraft.class_3532;
import net.minecraft.class_357;
import net.minecraft.class_370;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_742;

import org.figuramc.figura.permissions.PermissionManager;
import org.figuramc.figura.permissions.PermissionPack;

/**
 * Figura-style settings panel.
 *
 * The settings tab uses two layouts:
 * - narrow windows: settings on top and player list below
 * - wide windows: settings sidebar on the left, player list on the right
 *
 * Player data is snapshotted once per refresh interval to avoid doing world,
 * permission and filtering work on every render frame.
 */
public class FiguraLiteScreen extends class_437 {
    /**
     * Tab ids are compared against currentTab. ROW_HEIGHT is the pixel pitch of list rows and also
     * the step between control rows, and REFRESH_INTERVAL_MS throttles player snapshot rebuilds.
     */
    private static final int TAB_SETTINGS = 0;
    private static final int TAB_IGNORE = 1;
    private static final int ROW_HEIGHT = 27;
    private static final int REFRESH_INTERVAL_MS = 250;

    /**
     * Filtered, name-sorted snapshot rebuilt by refreshPlayerRows; render and click code both
     * index into it with scrollRow, so its order must match what is drawn.
     */
    private final List<PlayerRow> playerRows = new ArrayList<>();
    /**
     * Working copy of config.ignoredPlayers, reloaded on every method_25426. Add and remove write
     * a fresh copy back to the config, while toggles from the player list edit the config directly
     * and reach this copy only on the next method_25426.
     */
    private final List<String> ignoreList = new ArrayList<>();

    private PanicSlider panicSlider;
    private IntervalSlider intervalSlider;
    private class_342 searchBox;
    private class_342 addIgnoreBox;
    private class_4185 toggleButton;

    /**
     * Read by method_25426 on every rebuild to decide which tab's widgets to create.
     */
    private int currentTab = TAB_SETTINGS;
    private int panelLeft;
    private int panelWidth;
    private int contentTop;
    private int contentBottom;
    /**
     * List rectangle set by the active tab's init method; rows start 23 pixels below listTop,
     * under the frame title.
     */
    private int listLeft;
    private int listRight;
    private int listTop;
    private int listBottom;
    /**
     * Number of full rows that fit; drawing and click hit-testing also allow one extra, partly
     * visible row.
     */
    private int visibleRows = 1;
    private int controlsWidth;
    private boolean splitLayout;
    /**
     * Separate scroll offsets, counted in rows, for the player list and the ignore list; switchTab
     * resets both to 0.
     */
    private int scrollRow;
    private int ignoreScrollRow;
    /**
     * Time and normalized query of the last snapshot; refreshPlayerRows skips rebuilding when
     * neither has changed within REFRESH_INTERVAL_MS.
     */
    private long lastPlayerRefresh;
    private String lastSearch = "";

    protected FiguraLiteScreen() {
        super(class_2561.method_43470("Figura Lite"));
    }

    @Override
    protected void method_25426() {
        // The ignore list is reloaded from the config on every build, so it picks up toggles made
        // from the player list.
        FiguraLiteConfig config = FiguraLiteConfig.get();
        ignoreList.clear();
        ignoreList.addAll(config.ignoredPlayers);

        // Panel width is field_22789 minus 24, clamped to 280..760, then capped at field_22789
        // minus 8 so the 280 floor cannot push it off screen. For example, 854 gives 760 with
        // panelLeft 47, while 200 gives 280, then 192, with panelLeft 4.
        this.panelWidth = Math.max(280, Math.min(760, this.field_22789 - 24));
        this.panelWidth = Math.min(this.panelWidth, this.field_22789 - 8);
        this.panelLeft = (this.field_22789 - this.panelWidth) / 2;
        // contentTop is a fifth of field_22790 kept within 54..66 (480 gives 96, clamped to 66).
        // contentBottom leaves 34 pixels for the button row but stays at least 45 pixels below
        // contentTop.
        this.contentTop = Math.min(66, Math.max(54, this.field_22790 / 5));
        this.contentBottom = Math.max(this.contentTop + 45, this.field_22790 - 34);

        // The two tabs share the panel width with a 6-pixel gap, each at most 120 wide, and sit 27
        // pixels above the content but never higher than y 30.
        int tabWidth = Math.min(120, (this.panelWidth - 6) / 2);
        int tabY = Math.max(30, this.contentTop - 27);

        class_4185 settingsTab = this.method_37063(class_4185.method_46430(class_2561.method_43470("Settings"), button -> switchTab(TAB_SETTINGS))
                .method_46434(this.panelLeft, tabY, tabWidth, 20)
                .method_46431());
        // The button for the tab already shown gets field_22763 false and the other gets true;
        // switchTab separately ignores a request for the current tab.
        settingsTab.field_22763 = this.currentTab != TAB_SETTINGS;

        class_4185 ignoreTab = this.method_37063(class_4185.method_46430(class_2561.method_43470("Ignore list"), button -> switchTab(TAB_IGNORE))
                .method_46434(this.panelLeft + tabWidth + 6, tabY, tabWidth, 20)
                .method_46431());
        ignoreTab.field_22763 = this.currentTab != TAB_IGNORE;

        if (this.currentTab == TAB_SETTINGS) {
            initSettings(config);
        } else {
            initIgnoreList(config);
        }
    }

    /**
     * Resets both scroll offsets so the new list starts at its top, then rebuilds the screen for
     * the chosen tab.
     */
    private void switchTab(int tab) {
        if (this.currentTab == tab) {
            return;
        }
        this.currentTab = tab;
        this.scrollRow = 0;
        this.ignoreScrollRow = 0;
        reinitializeScreen();
    }

    private void reinitializeScreen() {
        this.method_37067();
        this.method_25426();
    }

    private void initSettings(FiguraLiteConfig config) {
        // Split layout needs a panelWidth of at least 600 and a field_22790 of at least 260. The
        // controls column is then a third of the panel capped at 250 (760 gives 250); otherwise
        // the controls span the whole panel.
        this.splitLayout = this.panelWidth >= 600 && this.field_22790 >= 260;
        this.controlsWidth = this.splitLayout ? Math.min(250, this.panelWidth / 3) : this.panelWidth;

        int controlX = this.panelLeft;
        int y = this.contentTop;

        // The toggle flips the flag, relabels itself and saves immediately, independent of the
        // Save button; switching panic off also calls FiguraPanicManager.restoreAll.
        this.toggleButton = this.method_37063(class_4185.method_46430(toggleText(config), button -> {
                    config.panicEnabled = !config.panicEnabled;
                    button.method_25355(toggleText(config));
                    if (!config.panicEnabled) {
                        FiguraPanicManager.restoreAll();
                    }
                    FiguraLiteConfig.save();
                })
                .method_46434(controlX, y, this.controlsWidth, 22)
                .method_46431());
        y += ROW_HEIGHT;

        // Sliders start from the config values and write back only in saveSettings; distance
        // ranges over 1..100 blocks and interval over 500..10000 milliseconds.
        this.panicSlider = this.method_37063(new PanicSlider(controlX, y, this.controlsWidth, 20, 1.0D, 100.0D, config.panicDistance));
        y += 25;

        this.intervalSlider = this.method_37063(new IntervalSlider(controlX, y, this.controlsWidth, 20, 500, 10_000, config.updateInterval));
        y += ROW_HEIGHT;

        // Split layout puts the list in a column 12 pixels right of the controls, starting at
        // contentTop. Stacked layout puts the search box at y, under the sliders, and the list one
        // row further down.
        if (this.splitLayout) {
            this.listLeft = this.panelLeft + this.controlsWidth + 12;
            this.listRight = this.panelLeft + this.panelWidth;
            this.listTop = this.contentTop;
        } else {
            this.listLeft = this.panelLeft;
            this.listRight = this.panelLeft + this.panelWidth;
            this.listTop = y + ROW_HEIGHT;
        }
        this.listBottom = this.contentBottom;

        // In split layout the search box sits at the top of the list column, which is why listTop
        // is pushed down 28 pixels just after; input is limited to 32 characters.
        this.searchBox = new class_342(this.field_22793, this.listLeft, this.splitLayout ? this.contentTop : y, this.listRight - this.listLeft, 22, class_2561.method_43470("Search players"));
        this.searchBox.method_47404(class_2561.method_43470("Search players..."));
        this.searchBox.method_1880(32);
        this.method_37063(this.searchBox);

        if (this.splitLayout) {
            this.listTop += 28;
        }

        // Buttons sit 5 pixels under contentBottom but at least 25 above the bottom edge, with
        // Save and Close splitting the controls width around a 5-pixel gap.
        int buttonY = Math.min(this.contentBottom + 5, this.field_22790 - 25);
        int half = (this.controlsWidth - 5) / 2;
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Save"), button -> saveSettings(config))
                .method_46434(controlX, buttonY, half, 20)
                .method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Close"), button -> this.method_25419())
                .method_46434(controlX + half + 5, buttonY, this.controlsWidth - half - 5, 20)
                .method_46431());

        // visibleRows must be known before refreshPlayerRows clamps scrollRow against it, and
        // forcing the refresh fills the list for the first frame without waiting for the throttle.
        calculateVisibleRows();
        refreshPlayerRows(true);
    }

    private void initIgnoreList(FiguraLiteConfig config) {
        // The Add button is a quarter of the panel width held within 62..90 (760 gives 90, 280
        // gives 70); the name box fills the rest, less a 5-pixel gap.
        int addWidth = Math.min(90, Math.max(62, this.panelWidth / 4));
        this.addIgnoreBox = new class_342(this.field_22793, this.panelLeft, this.contentTop, this.panelWidth - addWidth - 5, 22, class_2561.method_43470("Player name"));
        this.addIgnoreBox.method_47404(class_2561.method_43470("Player name..."));
        this.addIgnoreBox.method_1880(32);
        this.method_37063(this.addIgnoreBox);

        this.method_37063(class_4185.method_46430(class_2561.method_43470("Add"), button -> addIgnoredPlayer(config))
                .method_46434(this.panelLeft + this.panelWidth - addWidth, this.contentTop, addWidth, 22)
                .method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Close"), button -> this.method_25419())
                .method_46434(this.panelLeft + this.panelWidth - 90, Math.min(this.contentBottom + 5, this.field_22790 - 25), 90, 20)
                .method_46431());

        this.listLeft = this.panelLeft;
        this.listRight = this.panelLeft + this.panelWidth;
        // The list starts 30 pixels below contentTop, under the name box. Scroll is reclamped
        // because the list may have shrunk since this tab was last shown.
        this.listTop = this.contentTop + 30;
        this.listBottom = this.contentBottom;
        calculateVisibleRows();
        clampIgnoreScroll();
    }

    private class_2561 toggleText(FiguraLiteConfig config) {
        return class_2561.method_43470(config.panicEnabled ? "Auto Panic: ON" : "Auto Panic: OFF");
    }

    private void saveSettings(FiguraLiteConfig config) {
        config.panicDistance = this.panicSlider.getValue();
        // The int cast truncates the interval to whole milliseconds.
        config.updateInterval = (int) this.intervalSlider.getValue();
        FiguraLiteConfig.save();

        // A toast confirms the save; the sound plays only when field_1724 is non-null.
        class_310 minecraft = class_310.method_1551();
        minecraft.method_1566().method_1999(new class_370(
                class_370.class_371.field_2218,
                class_2561.method_43470("Settings saved"),
                class_2561.method_43470("Figura Lite settings were updated.")
        ));
        if (minecraft.field_1724 != null) {
            minecraft.field_1724.method_5783(class_3417.field_14627, 1.0F, 1.0F);
        }
    }

    private void addIgnoredPlayer(FiguraLiteConfig config) {
        // Input is trimmed and blank input is ignored. Duplicates are detected case-insensitively,
        // so "Name" is rejected when "name" is already listed.
        String name = this.addIgnoreBox.method_1882().trim();
        if (name.isEmpty() || containsIgnoreName(name)) {
            return;
        }
        this.ignoreList.add(name);
        // The list is kept sorted case-insensitively so the ignore tab shows names alphabetically;
        // the config receives a separate copy, and then the box is cleared.
        this.ignoreList.sort(String.CASE_INSENSITIVE_ORDER);
        config.ignoredPlayers = new ArrayList<>(this.ignoreList);
        FiguraLiteConfig.save();
        this.addIgnoreBox.method_1852("");
        clampIgnoreScroll();
    }

    private boolean containsIgnoreName(String name) {
        return this.ignoreList.stream().anyMatch(existing -> existing.equalsIgnoreCase(name));
    }

    private void calculateVisibleRows() {
        // Usable height excludes 25 pixels for the frame title, with at least one row. For
        // example, a list 350 pixels tall gives 325 / 27 = 12 rows.
        int height = Math.max(ROW_HEIGHT, this.listBottom - this.listTop - 25);
        this.visibleRows = Math.max(1, height / ROW_HEIGHT);
    }

    private void refreshPlayerRows(boolean force) {
        // On the ignore tab searchBox is null; that tab, or a null field_1687, empties the
        // snapshot so the empty message shows.
        if (this.searchBox == null || this.field_22787 == null || this.field_22787.field_1687 == null) {
            this.playerRows.clear();
            return;
        }

        long now = System.currentTimeMillis();
        // The query is trimmed and lower-cased with Locale.ROOT, so matching does not depend on
        // the default locale.
        String query = this.searchBox.method_1882().trim().toLowerCase(Locale.ROOT);
        // Rebuilds only when forced, when the query has changed, or when 250 ms have passed;
        // zeroing lastPlayerRefresh forces the next call through.
        if (!force && query.equals(this.lastSearch) && now - this.lastPlayerRefresh < REFRESH_INTERVAL_MS) {
            return;
        }

        this.lastSearch = query;
        this.lastPlayerRefresh = now;
        this.playerRows.clear();

        // Candidates come from FiguraPanicManager.getPlayerDistances; an entry whose UUID does not
        // resolve through method_18470 is skipped.
        for (Map.Entry<UUID, Double> entry : FiguraPanicManager.getPlayerDistances().entrySet()) {
            class_742 player = (class_742) this.field_22787.field_1687.method_18470(entry.getKey());
            if (player == null) {
                continue;
            }
            String name = player.method_5477().getString();
            // Substring match, so "ve" matches any name containing it; an empty query keeps
            // everyone.
            if (!query.isEmpty() && !name.toLowerCase(Locale.ROOT).contains(query)) {
                continue;
            }

            // Players without a permission pack get "UNKNOWN"; the others get their category's
            // enum name, which renderPlayerRow maps to a color.
            PermissionPack.PlayerPermissionPack pack = PermissionManager.get(entry.getKey());
            String status = pack == null ? "UNKNOWN" : pack.getCategory().name();
            this.playerRows.add(new PlayerRow(entry.getKey(), name, entry.getValue(), status));
        }

        this.playerRows.sort(Comparator.comparing(PlayerRow::name, String.CASE_INSENSITIVE_ORDER));
        // The snapshot may have shrunk, so scrollRow is clamped to 0..maxPlayerScroll.
        this.scrollRow = class_3532.method_15340(this.scrollRow, 0, maxPlayerScroll());
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        this.method_25420(graphics);
        FiguraLiteConfig config = FiguraLiteConfig.get();

        // The panel is inset 7 pixels from top and bottom and reaches 7 pixels past the panel
        // edges on each side, with a 2-pixel strip along its top.
        int panelTop = 7;
        int panelBottom = this.field_22790 - 7;
        graphics.method_25294(this.panelLeft - 7, panelTop, this.panelLeft + this.panelWidth + 7, panelBottom, 0xB010141B);
        graphics.method_25294(this.panelLeft - 7, panelTop, this.panelLeft + this.panelWidth + 7, panelTop + 2, 0xFF00CBEA);

        graphics.method_51433(this.field_22793, FiguraLite.MOD_NAME.toUpperCase(Locale.ROOT) + " v1.2.0", this.panelLeft, 14, 0xFFFFFF, false);

        if (this.currentTab == TAB_SETTINGS) {
            // Runs every frame but is throttled: a changed query rebuilds at once, while distance
            // and permission changes show up at most every 250 ms.
            refreshPlayerRows(false);
            renderSettingsOverview(graphics, config);
            renderPlayerList(graphics, mouseX, mouseY, config);
        } else {
            renderIgnoreList(graphics, mouseX, mouseY);
        }

        // super runs last, so the widgets are drawn over the panel and the lists.
        super.method_25394(graphics, mouseX, mouseY, delta);
    }

    private void renderSettingsOverview(class_332 graphics, FiguraLiteConfig config) {
        // Status and help text appear only in split layout, below the three control rows at
        // contentTop + 82, and only when at least 70 pixels remain.
        if (!this.splitLayout) {
            return;
        }

        int left = this.panelLeft;
        int right = this.panelLeft + this.controlsWidth;
        int top = this.contentTop + 82;
        int bottom = this.contentBottom;
        if (bottom - top < 70) {
            return;
        }

        graphics.method_51433(this.field_22793, "Status", left, top + 2, 0xFFFFFFFF, false);
        graphics.method_25294(left, top + 15, right, top + 16, 0x35FFFFFF);
        int y = top + 26;
        int statusColor = config.panicEnabled ? 0xFF70C980 : 0xFFAAAAAA;
        graphics.method_51433(this.field_22793, config.panicEnabled ? "Auto panic is enabled" : "Auto panic is disabled", left, y, statusColor, false);
        // Reads the config's list, so toggles from the player list are counted at once.
        graphics.method_51433(this.field_22793, "Ignored players: " + config.ignoredPlayers.size(), left, y + 17, 0xFFCCCCCC, false);

        int helpY = y + 48;
        // The help block needs about 50 pixels below its heading and is dropped when they are not
        // there.
        if (helpY + 50 < bottom) {
            graphics.method_51433(this.field_22793, "How it works", left, helpY, 0xFFFFFFFF, false);
            graphics.method_25294(left, helpY + 14, right, helpY + 15, 0x35FFFFFF);
            graphics.method_51433(this.field_22793, "Avatars outside the selected", left, helpY + 25, 0xFF999999, false);
            graphics.method_51433(this.field_22793, "distance are temporarily hidden.", left, helpY + 37, 0xFF999999, false);
            graphics.method_51433(this.field_22793, "They return when players come back.", left, helpY + 49, 0xFF999999, false);
        }
    }

    private void renderPlayerList(class_332 graphics, int mouseX, int mouseY, FiguraLiteConfig config) {
        renderListFrame(graphics, "Players", "");
        int rowsTop = this.listTop + 23;
        // Drawing between method_44379 and method_44380 is bounded to the rows area, so the extra
        // row is cut off at listBottom.
        graphics.method_44379(this.listLeft, rowsTop, this.listRight, this.listBottom);
        // Draws visibleRows + 1 rows from scrollRow to fill the gap at the bottom. For example,
        // scrollRow 5 with 12 visible rows draws indices 5..17 when that many exist.
        int end = Math.min(this.playerRows.size(), this.scrollRow + this.visibleRows + 1);
        for (int index = this.scrollRow; index < end; index++) {
            int y = rowsTop + (index - this.scrollRow) * ROW_HEIGHT;
            renderPlayerRow(graphics, this.playerRows.get(index), index, y, mouseX, mouseY, config);
        }
        graphics.method_44380();

        if (this.playerRows.isEmpty()) {
            // lastSearch tells an empty world apart from a search with no hits.
            String text = this.lastSearch.isEmpty() ? "No players available" : "No matching players";
            graphics.method_25300(this.field_22793, text, (this.listLeft + this.listRight) / 2, Math.min(this.listBottom - 12, rowsTop + 18), 0x788492);
        }
        renderScrollbar(graphics, this.scrollRow, this.playerRows.size());
    }

    private void renderPlayerRow(class_332 graphics, PlayerRow row, int index, int y, int mouseX, int mouseY, FiguraLiteConfig config) {
        boolean hovered = mouseX >= this.listLeft + 4 && mouseX < this.listRight - 7 && mouseY >= y && mouseY < y + ROW_HEIGHT - 2;
        // A hovered row gets a lighter fill; otherwise fills alternate by absolute index, so the
        // stripes stay fixed to their rows while scrolling.
        int background = hovered ? 0x3AFFFFFF : (index % 2 == 0 ? 0x1CFFFFFF : 0x10000000);
        graphics.method_25294(this.listLeft + 4, y, this.listRight - 7, y + ROW_HEIGHT - 2, background);

        // BLOCKED and TRUSTED each have their own color; every other category name, UNKNOWN
        // included, shares a third.
        int statusColor = switch (row.status()) {
            case "BLOCKED" -> 0xFFFF5964;
            case "TRUSTED" -> 0xFF59E391;
            default -> 0xFFFFB84D;
        };
        graphics.method_25294(this.listLeft + 10, y + 9, this.listLeft + 14, y + 13, statusColor);

        // Ignore state is checked case-insensitively against the config each frame rather than
        // stored in the row, so a toggle shows immediately.
        boolean ignored = config.ignoredPlayers.stream().anyMatch(name -> name.equalsIgnoreCase(row.name()));
        String ignoreAction = ignored ? "\u2713 Ignored" : "+ Ignore";
        int ignoreWidth = this.field_22793.method_1727(ignoreAction);
        // The action label is right-aligned 15 pixels from listRight, and the name is trimmed to
        // the space left of it but never below 45 pixels. The click target in method_25402 is a
        // fixed 90-pixel strip, not the label width.
        int ignoreX = this.listRight - ignoreWidth - 15;
        int availableNameWidth = Math.max(45, ignoreX - this.listLeft - 28);
        String displayName = this.field_22793.method_27523(row.name(), availableNameWidth);

        graphics.method_51433(this.field_22793, displayName, this.listLeft + 20, y + 7, 0xFFFFFF, false);
        graphics.method_51433(this.field_22793, ignoreAction, ignoreX, y + 7, ignored ? 0xFF59E391 : 0xFF72D6F0, false);
    }

    private void renderIgnoreList(class_332 graphics, int mouseX, int mouseY) {
        renderListFrame(graphics, "Ignored players", Integer.toString(this.ignoreList.size()));
        int rowsTop = this.listTop + 23;
        graphics.method_44379(this.listLeft, rowsTop, this.listRight, this.listBottom);
        // Uses the same visibleRows + 1 windowing as the player list, driven by ignoreScrollRow.
        int end = Math.min(this.ignoreList.size(), this.ignoreScrollRow + this.visibleRows + 1);
        for (int index = this.ignoreScrollRow; index < end; index++) {
            int y = rowsTop + (index - this.ignoreScrollRow) * ROW_HEIGHT;
            boolean hovered = mouseX >= this.listLeft + 4 && mouseX < this.listRight - 7 && mouseY >= y && mouseY < y + ROW_HEIGHT - 2;
            graphics.method_25294(this.listLeft + 4, y, this.listRight - 7, y + ROW_HEIGHT - 2, hovered ? 0x3AFFFFFF : (index % 2 == 0 ? 0x1CFFFFFF : 0x10000000));
            // Names are trimmed to panelWidth minus 90, at least 40 pixels, to leave room for
            // Remove, whose click target is the rightmost 70 pixels.
            String name = this.field_22793.method_27523(this.ignoreList.get(index), Math.max(40, this.panelWidth - 90));
            graphics.method_51433(this.field_22793, name, this.listLeft + 12, y + 7, 0xFFFFFF, false);
            String remove = "Remove";
            int removeWidth = this.field_22793.method_1727(remove);
            graphics.method_51433(this.field_22793, remove, this.listRight - removeWidth - 15, y + 7, 0xFFFF7B82, false);
        }
        graphics.method_44380();

        if (this.ignoreList.isEmpty()) {
            graphics.method_25300(this.field_22793, "No ignored players", (this.listLeft + this.listRight) / 2, Math.min(this.listBottom - 12, rowsTop + 18), 0x788492);
        }
        renderScrollbar(graphics, this.ignoreScrollRow, this.ignoreList.size());
    }

    private void renderListFrame(class_332 graphics, String title, String count) {
        graphics.method_25294(this.listLeft, this.listTop, this.listRight, this.listBottom, 0xA0080B10);
        graphics.method_25294(this.listLeft, this.listTop, this.listRight, this.listTop + 1, 0x70FFFFFF);
        graphics.method_51433(this.field_22793, title, this.listLeft + 8, this.listTop + 8, 0xFFD8D8D8, false);
        if (!count.isEmpty()) {
            graphics.method_51433(this.field_22793, count, this.listRight - this.field_22793.method_1727(count) - 8, this.listTop + 8, 0xFFAAAAAA, false);
        }
    }

    private void renderScrollbar(class_332 graphics, int firstRow, int totalRows) {
        // No scrollbar is drawn when every row fits.
        if (totalRows <= this.visibleRows) {
            return;
        }
        int trackTop = this.listTop + 24;
        int trackBottom = this.listBottom - 2;
        int trackHeight = Math.max(1, trackBottom - trackTop);
        // Thumb length is proportional to the visible share, with a minimum of 16 pixels, and its
        // offset is proportional to firstRow over the maximum scroll. For example, 30 rows, 12
        // visible and a 320-pixel track give a 128-pixel thumb, and firstRow 9 of 18 places it 96
        // pixels down.
        int thumbHeight = Math.max(16, trackHeight * this.visibleRows / totalRows);
        // The floor of 1 keeps the division below defined.
        int maxScroll = Math.max(1, totalRows - this.visibleRows);
        int thumbY = trackTop + (trackHeight - thumbHeight) * firstRow / maxScroll;
        graphics.method_25294(this.listRight - 4, trackTop, this.listRight - 2, trackBottom, 0x35FFFFFF);
        graphics.method_25294(this.listRight - 5, thumbY, this.listRight - 1, thumbY + thumbHeight, 0xCC00CBEA);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double delta) {
        // Only wheel events over the list rectangle scroll it, three rows per step, moving up for
        // a positive delta. Those events are consumed here, and all others go to super.
        if (mouseX >= this.listLeft && mouseX <= this.listRight && mouseY >= this.listTop && mouseY <= this.listBottom) {
            int amount = delta > 0.0D ? -3 : 3;
            if (this.currentTab == TAB_SETTINGS) {
                this.scrollRow = class_3532.method_15340(this.scrollRow + amount, 0, maxPlayerScroll());
            } else {
                this.ignoreScrollRow = class_3532.method_15340(this.ignoreScrollRow + amount, 0, maxIgnoreScroll());
            }
            return true;
        }
        return super.method_25401(mouseX, mouseY, delta);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Only button 0 inside the rows area, below the 23-pixel title, is handled here; anything
        // else is passed to super.
        if (button != 0 || mouseX < this.listLeft || mouseX > this.listRight || mouseY < this.listTop + 23 || mouseY >= this.listBottom) {
            return super.method_25402(mouseX, mouseY, button);
        }

        // The row is the offset below the title divided by ROW_HEIGHT, so 60 pixels down gives row
        // 2, and the scroll offset is added to get the list index. Rows up to visibleRows are
        // accepted to match the extra, partly drawn row.
        int row = (int) ((mouseY - (this.listTop + 23)) / ROW_HEIGHT);
        if (row < 0 || row >= this.visibleRows + 1 || mouseY >= this.listBottom) {
            return super.method_25402(mouseX, mouseY, button);
        }

        if (this.currentTab == TAB_SETTINGS) {
            int index = this.scrollRow + row;
            // Only clicks in the rightmost 90 pixels, where the ignore label is drawn, count here;
            // clicks elsewhere in a row fall through to super.
            if (index < this.playerRows.size() && mouseX >= this.listRight - 90) {
                toggleIgnoredPlayer(this.playerRows.get(index).name());
                return true;
            }
        } else {
            int index = this.ignoreScrollRow + row;
            if (index < this.ignoreList.size() && mouseX >= this.listRight - 70) {
                removeIgnoredPlayer(index);
                return true;
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    /**
     * Removes the first case-insensitive match from config.ignoredPlayers, or appends the name as
     * shown, then saves. Zeroing lastPlayerRefresh makes the next render rebuild the snapshot.
     */
    private void toggleIgnoredPlayer(String name) {
        FiguraLiteConfig config = FiguraLiteConfig.get();
        int existing = -1;
        for (int i = 0; i < config.ignoredPlayers.size(); i++) {
            if (config.ignoredPlayers.get(i).equalsIgnoreCase(name)) {
                existing = i;
                break;
            }
        }
        if (existing >= 0) {
            config.ignoredPlayers.remove(existing);
        } else {
            config.ignoredPlayers.add(name);
        }
        FiguraLiteConfig.save();
        this.lastPlayerRefresh = 0L;
    }

    /**
     * The index comes from the clicked row, already checked against the list size. The config gets
     * a fresh copy of the remaining names, and the scroll is reclamped so the view cannot run past
     * the new end.
     */
    private void removeIgnoredPlayer(int index) {
        this.ignoreList.remove(index);
        FiguraLiteConfig config = FiguraLiteConfig.get();
        config.ignoredPlayers = new ArrayList<>(this.ignoreList);
        FiguraLiteConfig.save();
        clampIgnoreScroll();
    }

    /**
     * Highest offset that still fills the view, or 0 when everything fits; for example, 20 rows
     * with 12 visible gives 8.
     */
    private int maxPlayerScroll() {
        return Math.max(0, this.playerRows.size() - this.visibleRows);
    }

    private int maxIgnoreScroll() {
        return Math.max(0, this.ignoreList.size() - this.visibleRows);
    }

    private void clampIgnoreScroll() {
        this.ignoreScrollRow = class_3532.method_15340(this.ignoreScrollRow, 0, maxIgnoreScroll());
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * Per-player snapshot taken at refresh time: UUID, display name, distance from
     * FiguraPanicManager and permission category name.
     */
    private record PlayerRow(UUID uuid, String name, double distance, String status) {
    }

    /**
     * Slider whose field_22753 holds a 0..1 position, which getValue maps linearly onto min..max.
     */
    private static class PanicSlider extends class_357 {
        private final double min;
        private final double max;

        private PanicSlider(int x, int y, int width, int height, double min, double max, double current) {
            // The start position is current normalized into 0..1. For example, 32 blocks in 1..100
            // gives 31 / 99, about 0.313, and the label reads "Distance: 32 blocks".
            super(x, y, width, height, class_2561.method_43473(), (current - min) / (max - min));
            this.min = min;
            this.max = max;
            // Called once here so the label shows the value before the slider is first moved.
            method_25346();
        }

        @Override
        protected void method_25346() {
            this.method_25355(class_2561.method_43470(String.format(Locale.ROOT, "Distance: %.0f blocks", getValue())));
        }

        @Override
        protected void method_25344() {
        }

        private double getValue() {
            return this.min + (this.max - this.min) * this.field_22753;
        }
    }

    private static class IntervalSlider extends class_357 {
        private final int min;
        private final int max;

        private IntervalSlider(int x, int y, int width, int height, int min, int max, int current) {
            // The double cast avoids integer division, which would give 0 for any value below max.
            // For example, 2000 in 500..10000 gives 1500 / 9500, about 0.158, labelled "Update:
            // 2.0s".
            super(x, y, width, height, class_2561.method_43473(), (current - min) / (double) (max - min));
            this.min = min;
            this.max = max;
            method_25346();
        }

        @Override
        protected void method_25346() {
            // Shows the millisecond value as seconds with one decimal.
            this.method_25355(class_2561.method_43470(String.format(Locale.ROOT, "Update: %.1fs", getValue() / 1000.0D)));
        }

        @Override
        protected void method_25344() {
        }

        private double getValue() {
            return this.min + (this.max - this.min) * this.field_22753;
        }
    }
}
