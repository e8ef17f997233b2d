/*
 * Stand-in for the host simulator's GUI model repository (com.radblue.*): the simulator's GUI is not
 * rebuilt, so it holds nothing.
 */
package com.radblue.gsa.g2s.common.gui.modelviewer;

/**
 * The repository of models shown by the host's model viewer.
 */
public class ModelRepository {
}
