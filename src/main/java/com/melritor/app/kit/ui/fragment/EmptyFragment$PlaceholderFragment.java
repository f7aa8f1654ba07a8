package com.melritor.app.kit.ui.fragment;

public class EmptyFragment$PlaceholderFragment extends QADKFragment {}
