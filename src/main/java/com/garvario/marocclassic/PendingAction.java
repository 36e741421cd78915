package com.garvario.marocclassic;

/**
 * An action Audio62459 holds back until it can be carried out. The screen keeps a slot for one
 * and sets none.
 */
final class PendingAction {
}
