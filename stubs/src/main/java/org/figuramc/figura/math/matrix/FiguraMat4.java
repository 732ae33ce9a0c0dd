/*
 * Stand-in for Figura's 4x4 matrix, which the render event receives.
 */
package org.figuramc.figura.math.matrix;

public class FiguraMat4 {
}
