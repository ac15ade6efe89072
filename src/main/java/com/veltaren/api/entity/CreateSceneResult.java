/*
 * Single-field wrapper in which createSceneDto carries the scene as a SceneBean.
 */
package com.veltaren.api.entity;

import lombok.Getter;
import lombok.Setter;

/**
 * The reply to creating or saving a scene: the scene as the server stored it.
 */
@Getter
@Setter
public class CreateSceneResult {
    private SceneBean createSceneDto;
}
