package viewgood.spp61stb;
public class LiveActivity extends android.app.Activity {}
