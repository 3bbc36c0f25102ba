// Server stand-in: a display entity's pose.
package org.bukkit.util;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public record Transformation(Vector3f translation, Quaternionf leftRotation, Vector3f scale,
        Quaternionf rightRotation) {
}
