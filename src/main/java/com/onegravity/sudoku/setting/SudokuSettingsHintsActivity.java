/*
 * Hint settings tab built on SudokuSettingsTabActivity. Both getSettings and getColorSettings
 * return empty lists, so the superclass receives no items from this class through them.
 * hintOptions lists the hint button item, a workaround flag and one item per solving technique,
 * from full house and singles through fish, wings, rectangles, exclusions and forcing chains.
 */
package com.onegravity.sudoku.setting;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SudokuSettingsHintsActivity extends SudokuSettingsTabActivity {

    /**
     * Returned by getSettings.
     */
    static List emptyOptions = Collections.emptyList();

    /**
     * Returned by getColorSettings; a separate list from emptyOptions, though both are empty.
     */
    static List emptyHiddenOptions = Collections.emptyList();

    /**
     * Not returned by getSettings or getColorSettings.
     */
    static List hintOptions = Arrays.asList(
        SettingItem.HINT_BUTTON,
        SettingItem.ASUS_WORKAROUND,
        SettingItem.useFullHouse,
        SettingItem.useHiddenSingle,
        SettingItem.useHiddenPair,
        SettingItem.useHiddenTriple,
        SettingItem.useHiddenQuad,
        SettingItem.useNakedSingle,
        SettingItem.useNakedPair,
        SettingItem.useNakedTriple,
        SettingItem.useNakedQuad,
        SettingItem.useLockedCandidates,
        SettingItem.useXWing,
        SettingItem.useFinnedXWing,
        SettingItem.useSwordfish,
        SettingItem.useFinnedSwordfish,
        SettingItem.useJellyfish,
        SettingItem.useFinnedJellyfish,
        SettingItem.useWWing,
        SettingItem.useXYWing,
        SettingItem.useXYZWing,
        SettingItem.useWXYZWing,
        SettingItem.useVWXYZWing,
        SettingItem.useUVWXYZWing,
        SettingItem.useTUVWXYZWing,
        SettingItem.useSTUVWXYZWing,
        SettingItem.useRSTUVWXYZWing,
        SettingItem.useALCPairs,
        SettingItem.useALCTriple,
        SettingItem.useALCQuad,
        SettingItem.useSueDeCoq,
        SettingItem.useBUG,
        SettingItem.useUniquenessTest,
        SettingItem.useHiddenUniqueRectangle,
        SettingItem.useAvoidableRectangle,
        SettingItem.useAlignedPairExclusion,
        SettingItem.useAlignedTripleExclusion,
        SettingItem.useALSXZ,
        SettingItem.useALSXYWing,
        SettingItem.useXForcingChains,
        SettingItem.useXYForcingChains,
        SettingItem.useForcingChains,
        SettingItem.useCycles,
        SettingItem.useNishioForcingChains,
        SettingItem.useRegionForcingChains,
        SettingItem.useCellForcingChains,
        SettingItem.useDynamicContradictionChains,
        SettingItem.useDynamicDoubleForcingChains);

    @Override
    protected final List getSettings() {
        return emptyOptions;
    }

    @Override
    protected final List getColorSettings() {
        return emptyHiddenOptions;
    }
}
