#!/usr/bin/env python3
"""Stand-in art: the drawables that stand in for the app's missing pictures, one solid shape each.

No art ships with the sources. An image that the code only shows (setImageResource, backgrounds, menus,
layouts) is written as an XML shape; one that some code decodes as a bitmap (textures, sprites, the
object images the lists and sky views decode) as a PNG of the size it needs. Colours tell the images
apart (planets and stars in their own colours, the rest spread over the hues); backgrounds behind text
are dark, so the white text on them stays readable. Run from the project root: python3 build/stand_in_art.py
"""
import colorsys, os, struct, zlib

RES = 'src/main/res'

# ---- PNG in drawable-nodpi (decoded at the size given, whatever the screen's density): (name, width, height,
# shape, colour); shapes: rect (the whole image), band (the middle quarter
# of the rows: the Milky Way's plane), ground (from the horizon down), oval, square
TEXTURES = [
    ('map_earth_2048', 2048, 1024, 'rect', '2F6DB5'), ('map_earth_night_2048', 2048, 1024, 'rect', '141E3C'),
    ('earth_cloud_map_2048', 2048, 1024, 'oval', '9AA4AE'), ('map_earth_clouds_512x256', 512, 256, 'oval', '8C96A0'),
    ('deepsky_placeholder', 64, 64, 'oval', '7E57C2'), ('texture_pluto', 256, 128, 'rect', 'C8B49A'),
    # Jupiter's moons' maps are their icons in the event rows too
    ('map_io', 64, 32, 'rect', 'FFD54F'), ('map_europa', 64, 32, 'rect', '4FC3F7'),
    ('map_ganymede', 64, 32, 'rect', 'E57373'), ('map_callisto', 64, 32, 'rect', '81C784'),
    ('map_mimas_512x256', 512, 256, 'rect', 'B0BEC5'), ('comet_map', 256, 128, 'rect', '80CBC4'),
    # the sky view's layers
    ('skydome128', 128, 128, 'rect', '64A0DC'), ('cloud_layer3', 256, 128, 'oval', '707880'),
    ('milkyway_visible_huge3', 512, 256, 'band', '4A4068'), ('map_eso_milkyway_6s', 512, 256, 'band', '3F4F6A'),
    ('constellation_arts', 256, 128, 'oval', '3A5A7A'), ('constellation_arts_alpha', 256, 128, 'oval', '5A3A7A'),
    ('dreischwestern_s', 2048, 512, 'ground', '2E4A2A'), ('landscape_black', 512, 192, 'ground', '151515'),
    ('landscape_horizon', 512, 192, 'ground', '4A3A28'), ('raw_sun', 256, 256, 'oval', 'FFC107'),
    # pictures and sprites
    ('corona_s', 128, 128, 'oval', 'FFE082'), ('iss_128', 128, 128, 'oval', 'B0BEC5'),
    ('photo_icon_iss', 128, 128, 'square', '90A4AE'), ('image_gaspra_top', 128, 128, 'oval', '8D6E63'),
    ('image_moon_full_small', 64, 64, 'oval', 'BDBDBD'), ('small_image_jupiter_moon_callisto', 64, 64, 'oval', '81C784'),
    ('elongation_000', 64, 64, 'oval', '757575'), ('elongation_180', 64, 64, 'oval', 'EEEEEE'),
]
# the planets' textures, pictures and small images in the planet's colour
PLANETS = {'mercury': '9E9E9E', 'venus': 'E8D9A0', 'earth': '3F7FBF', 'mars': 'C1440E', 'jupiter': 'C8A27A',
    'saturn': 'D8C27A', 'uranus': '7FD8E0', 'neptune': '3F5FD8', 'pluto': 'C8B49A'}
TEXTURES += [('map_' + p, 256, 128, 'rect', PLANETS[p]) for p in ('mercury', 'saturn', 'jupiter', 'mars', 'uranus')]
TEXTURES += [('image_' + p, 128, 128, 'oval', PLANETS[p]) for p in ('earth', 'jupiter', 'mars', 'pluto', 'saturn', 'venus')]
TEXTURES += [('small_image_' + p, 64, 64, 'oval', PLANETS[p]) for p in PLANETS if p != 'mercury']
# the stars by spectral class, binaries as squares
SPECTRAL = {'o': '9BB0FF', 'b': 'AABFFF', 'a': 'DDE6FF', 'f': 'FFF4D6', 'g': 'FFE36B', 'k': 'FFB347', 'm': 'FF6F43'}
TEXTURES += [('image_star_small_' + c + b, 64, 64, 'square' if b else 'oval', SPECTRAL[c]) for c in SPECTRAL for b in ('', '_binary')]
# the other decoded images: 64x64 ovals (profeature slides 256x128), hues spread
SPRITES = ['arrow_red_marker', 'artificial_satellite', 'current_location_black', 'current_location_red',
    'flare_hexangle', 'flare_iris', 'flare_sparkle', 'flare_sun', 'glare1', 'icon_comet', 'icon_comet_3',
    'icon_constellation', 'icon_deep_sky_types', 'icon_meteorshowers', 'icon_minor_planet_bright_on',
    'icon_minorplanets', 'icon_natural_satellites', 'icon_solarsystem', 'icon_star', 'sign_meteor_shower_medium',
    'sign_meteor_shower_soft', 'small_icon_comet_3', 'small_image_comet_3', 'star_sparkle_a',
    'profeature_cardboard', 'profeature_comets', 'profeature_doublestars', 'profeature_iss', 'profeature_milkyway',
    'profeature_morestars', 'profeature_widget', 'profeatures_landscape', 'profeatures_minorplanets']
# a landscape's row of the horizon: SkyView maps row y to the zenith distance 360 deg (y + margin) / width,
# margin 476 for dreischwestern_s, 32 for the other two
HORIZON_ROW = {'dreischwestern_s': 2048 // 4 - 476, 'landscape_black': 512 // 4 - 32, 'landscape_horizon': 512 // 4 - 32}
FIXED = {'arrow_red_marker': 'E53935', 'current_location_black': '212121', 'current_location_red': 'E53935',
    'flare_sun': 'FFD54F'}

# ---- XML shapes: backgrounds behind text (dark, no size: white text and the night theme's red read on them at
# 3:1 or more) and icons (oval unless named rect)
BACKGROUNDS = {
    'bg_item_normal_state': '263238', 'bg_item_dragging_state': '2B383F', 'bg_item_dragging_active_state': '0B3667',
    'box_tablerow1': '1F2A36', 'column_header_off': '293747', 'calendar_day_item_background': '222D7E',
    'button_sort_off': '2F3336', 'button_sort_asc': '123F15', 'button_sort_desc': '57290B',
    'gradient_above_horizon': '1E3C1E', 'gradient_below_horizon': '3A3030', 'gradient_always_below_horizon': '2A2A2A',
    'gradient_astronomical_twilight': '1C2645', 'gradient_astronomical_twilight_reverse': '24204A',
    'gradient_nautical_twilight': '233459', 'gradient_nautical_twilight_reverse': '2C3262',
    'gradient_civil_twilight': '223553', 'gradient_civil_twilight_reverse': '2F3259',
    'gradient_sunrise': '4B3016', 'gradient_sunset': '5C261B', 'gradient_transit': '173B29',
    'gradient_golden_morning_from': '44320B', 'gradient_golden_morning_from_reverse': '483013',
    'gradient_golden_morning_to': '3E340B', 'gradient_golden_morning_to_reverse': '463116',
    'gradient_event': '1F3850', 'gradient_event_notvisible': '303040', 'gradient_full_moon': '373723',
    'gradient_moon_event_visible': '1B3B3B', 'gradient_moon_event_not_visible': '353535',
}
ICONS = ['astroid_logo_medium', 'four_moons', 'ic_action_collapse', 'ic_action_download', 'ic_action_expand',
    'ic_action_lock_closed', 'ic_action_lock_open', 'ic_action_settings', 'ic_label', 'ic_my_location',
    'ic_notifications', 'ic_notifications_active', 'ic_notifications_off', 'ic_save', 'ic_tab_calendar',
    'ic_tab_ephemeris', 'ic_tab_menu', 'ic_tab_moon', 'ic_tab_moons', 'ic_tab_overview', 'ic_tab_twilight',
    'icon_artificial_satellite', 'icon_binary_on', 'icon_brightest_stars_on', 'icon_caldwell_on',
    'icon_category_elliptical_galaxy', 'icon_category_globular_clusters', 'icon_category_irregular_galaxy',
    'icon_category_nebula', 'icon_category_nebulae_cluster', 'icon_category_open_clusters',
    'icon_category_planetary_nebula', 'icon_category_sn_remnant', 'icon_category_spiral_galaxy',
    'icon_current_location', 'icon_descending_node', 'icon_dwarf_planets', 'icon_libration_e',
    'icon_libration_extremum', 'icon_libration_n', 'icon_libration_s', 'icon_libration_w', 'icon_lock_locked',
    'icon_lock_unlocked', 'icon_lunar_eclipse_partial', 'icon_lunar_eclipse_penumbral', 'icon_lunar_eclipse_total',
    'icon_max_declination_n', 'icon_max_declination_s', 'icon_messier', 'icon_messier_on',
    'icon_minor_planet_far_on', 'icon_minor_planet_near_on', 'icon_ngc', 'icon_observatory', 'icon_search_cities',
    'icon_search_map', 'icon_solar_eclipse_annular', 'icon_solar_eclipse_partial', 'icon_star_variable',
    'icon_sunrise_early', 'icon_treasures', 'icon_user_defined_location', 'icon_winter', 'image_sun_loading',
    'menu_button_web_links', 'menu_item_download', 'rating_important', 'rating_not_important',
    'small_image_jupiter_eclipse', 'small_image_jupiter_occultation', 'small_image_jupiter_shadow',
    'small_image_jupiter_transit', 'solarham', 'spaceweather']
# a control's two states: the first a filled square, the second an oval in another colour
ICON_FIXED = {'ic_action_lock_closed': ('rectangle', 'E53935'), 'ic_action_lock_open': ('oval', '43A047'),
    'icon_lock_locked': ('rectangle', 'E53935'), 'icon_lock_unlocked': ('oval', '43A047'),
    'ic_action_collapse': ('rectangle', '8E24AA'), 'ic_action_expand': ('oval', 'FB8C00'),
    'rating_important': ('oval', 'FFC107'), 'rating_not_important': ('oval', '616161'),
    'ic_notifications': ('oval', 'FFB300'), 'ic_notifications_active': ('rectangle', '43A047'),
    'ic_notifications_off': ('oval', '757575'), 'four_moons': ('oval', 'C8A27A'),
    'ic_my_location': ('oval', '42A5F5'),  # the sky views tint it red while live mode is on
    'small_image_jupiter_eclipse': ('rectangle', '5D4037'), 'small_image_jupiter_occultation': ('oval', '8D6E63'),
    'small_image_jupiter_shadow': ('rectangle', '3E2723'), 'small_image_jupiter_transit': ('oval', 'D7A86E')}
# controls and image views of the layouts that showed nothing: (name, shape, width dp, height dp[, colour]); the
# header's background dark behind its text, the widgets' background white for the colour the code tints it
LAYOUT_SHAPES = [
    ('shape_nav_header_img_header_bg', 'rectangle', None, None, '283593'),
    ('shape_widget_background', 'rectangle', 240, 4, 'FFFFFF'),
    ('shape_celestial_object_popup_image_view_unselect', 'oval', 24, 24),
    ('shape_celestial_object_popup_image_view_center_map', 'oval', 24, 24),
    ('shape_celestial_object_popup_image_view_information', 'oval', 24, 24),
    ('shape_celestial_object_popup_image_view_path_radec', 'oval', 24, 24),
    ('shape_description_toggler_image_view_button', 'rectangle', 24, 24),
    ('shape_jupiter_moons_image_view_reset', 'oval', 24, 24),
    ('shape_jupiter_moons_spiral_image_view_reset', 'oval', 24, 24),
    ('shape_location_settings_image_view_cancel', 'oval', 24, 24),
    ('shape_location_settings_image_view_save', 'oval', 24, 24),
    ('shape_preferences_slider_seek_bar_image_view_undo', 'oval', 24, 24),
    ('shape_webview_image_view_back', 'oval', 24, 24),
    ('shape_webview_image_view_forward', 'oval', 24, 24),
    ('shape_webview_image_view_home', 'oval', 24, 24),
    ('shape_zoom_controls_image_view_zoom_in', 'oval', 24, 24),
    ('shape_zoom_controls_image_view_zoom_out', 'oval', 24, 24),
    ('shape_widget_settings_activity_image_view_menu', 'oval', 24, 24),
    ('shape_section_title_view_image_view_edit', 'oval', 24, 24),
    ('shape_section_title_view_image_view_refresh', 'oval', 24, 24),
    ('shape_section_title_view_image_view_settings', 'oval', 24, 24),
    ('shape_section_title_view_image_view_search', 'oval', 24, 24),
    ('shape_dashboard_card_view_help_button', 'oval', 24, 24),
    ('shape_dashboard_card_view_image_view_refresh', 'oval', 24, 24),
    ('shape_dashboard_card_view_image_view_collapse', 'oval', 24, 24),
    ('shape_dashboard_card_view_image_view_expand', 'oval', 24, 24),
    ('shape_dashboard_card_view_image_view_edit', 'oval', 24, 24),
    ('shape_ephemeris_information_section_help_button', 'oval', 24, 24),
    ('shape_ephemeris_information_section_image_view_refresh', 'oval', 24, 24),
    ('shape_ephemeris_information_section_image_view_collapse', 'oval', 24, 24),
    ('shape_ephemeris_information_section_image_view_expand', 'oval', 24, 24),
    ('shape_minimize_toggler_image_view_minimize', 'rectangle', 24, 12),
    ('shape_minimize_toggler_image_view_maximize', 'rectangle', 24, 24),
    ('shape_event_information_dialog_image_view_object1', 'oval', 32, 32),
    ('shape_event_information_dialog_image_view_object2', 'oval', 32, 32),
    ('shape_celestial_object_list_widget_settings', 'oval', 24, 24),
    ('shape_events_widget_settings', 'oval', 24, 24),
    ('shape_rise_set_widget_settings', 'oval', 24, 24),
    ('shape_rise_set_solarsystem_widget_settings', 'oval', 24, 24),
    ('shape_celestial_object_list_widget_refresh', 'oval', 24, 24),
    ('shape_events_widget_refresh', 'oval', 24, 24),
]


def hue_colour(i, s=0.55, v=0.85):
    r, g, b = colorsys.hsv_to_rgb((i * 0.618033988749895) % 1.0, s, v)
    return '%02X%02X%02X' % (int(r * 255), int(g * 255), int(b * 255))


def png(path, w, h, shape, colour, horizon=0):
    c = bytes.fromhex(colour) + b'\xff'
    rows = []
    for y in range(h):
        if shape == 'rect' or shape == 'square':
            m = 0 if shape == 'rect' else w // 8
            inside = [m <= x < w - m and m <= y < h - m for x in range(w)] if m else None
            row = b''.join(c if (inside is None or inside[x]) else b'\0\0\0\0' for x in range(w))
        elif shape == 'band':
            row = (c if 3 * h // 8 <= y < 5 * h // 8 else b'\0\0\0\0') * w
        elif shape == 'ground':
            row = (c if y >= horizon else b'\0\0\0\0') * w
        else:
            dy = (y + 0.5 - h / 2) / (h / 2)
            row = b''.join(c if ((x + 0.5 - w / 2) / (w / 2)) ** 2 + dy * dy <= 1 else b'\0\0\0\0' for x in range(w))
        rows.append(b'\0' + row)
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    data = b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0)) \
        + chunk(b'IDAT', zlib.compress(b''.join(rows), 9)) + chunk(b'IEND', b'')
    open(path, 'wb').write(data)


def shape_xml(name, shape, colour, size=None):
    for d in ('drawable', 'drawable-nodpi'):
        if os.path.exists('%s/%s/%s.png' % (RES, d, name)):
            os.remove('%s/%s/%s.png' % (RES, d, name))
    size_line = '    <size android:width="%sdp" android:height="%sdp" />\n' % size if size else ''
    open('%s/drawable/%s.xml' % (RES, name), 'w').write(
        '<?xml version="1.0" encoding="utf-8"?>\n<!-- stand-in art: one solid shape (build/stand_in_art.py) -->\n'
        '<shape xmlns:android="http://schemas.android.com/apk/res/android" android:shape="%s">\n'
        '    <solid android:color="#FF%s" />\n%s</shape>\n' % (shape, colour, size_line))


for name in [t[0] for t in TEXTURES] + SPRITES:
    if os.path.exists('%s/drawable/%s.png' % (RES, name)):
        os.remove('%s/drawable/%s.png' % (RES, name))
for name, w, h, shape, colour in TEXTURES:
    png('%s/drawable-nodpi/%s.png' % (RES, name), w, h, shape, colour, HORIZON_ROW.get(name, 0))
for i, name in enumerate(SPRITES):
    w, h = (256, 128) if name.startswith('profeature') else (64, 64)
    png('%s/drawable-nodpi/%s.png' % (RES, name), w, h, 'oval', FIXED.get(name, hue_colour(i)))
for name, colour in BACKGROUNDS.items():
    shape_xml(name, 'rectangle', colour)
for i, name in enumerate(ICONS):
    shape, colour = ICON_FIXED.get(name, ('oval', hue_colour(i + 7)))
    shape_xml(name, shape, colour, (32, 32))
for i, t in enumerate(LAYOUT_SHAPES):
    shape_xml(t[0], t[1], t[4] if len(t) > 4 else hue_colour(i + 3, 0.45, 0.8), t[2] and (t[2], t[3]))
