package com.renrara.videomaker.enums;

/**
 * The asset folders. Each folder path ends with a separator, so a file name can be appended as is.
 */
public enum AssetTypeEnum {
    EFFECT("effects/"),
    EFFECT_ICON("effect_icons/");

    private String folderPath;

    AssetTypeEnum(String folderPath) {
        this.folderPath = folderPath;
    }

    public String getFolderPath() {
        return folderPath;
    }
}
