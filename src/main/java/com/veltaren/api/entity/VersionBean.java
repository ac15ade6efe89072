/*
 * Holds the server's latest version name, the package download URL and the change notes as plain
 * strings.
 */
package com.veltaren.api.entity;

import lombok.Getter;
import lombok.Setter;

/**
 * The latest app version the server offers, with its download URL and what changed.
 */
@Getter
@Setter
public class VersionBean {
    private String latestVersion;
    private String packageUrl;
    private String updateContent;
}
