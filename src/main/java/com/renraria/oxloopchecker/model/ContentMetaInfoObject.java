package com.renraria.oxloopchecker.model;

import java.io.Serializable;

/**
 * An entry of a quiz's content list. The app never reads one, so it holds no fields; it only has
 * to be Serializable because QuizModel keeps a list of them.
 */
public class ContentMetaInfoObject implements Serializable {
}
