package com.example.alexhorror.integration;

import net.minecraftforge.fml.ModList;

/** What the mod may do with Exposure (the camera mod), which it only uses when it is installed. */
public final class ExposureIntegrationCompat {
    private ExposureIntegrationCompat() {
    }

    /** Exposure's camera extra-data hooks exist only with Exposure loaded. */
    public static boolean canUseCameraExtraDataHooks() {
        return ModList.get().isLoaded("exposure");
    }
}
