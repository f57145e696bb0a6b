package com.valbetor.classtimetable.components;

import androidx.core.content.FileProvider;

/**
 * A FileProvider class to use within the project.
 */
public class CustomFileProvider extends FileProvider {
}
