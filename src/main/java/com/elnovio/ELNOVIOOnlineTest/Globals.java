package com.elnovio.ELNOVIOOnlineTest;

public class Globals {
}
