/*
 * Fills the superclass vertex array with raw longitude/latitude pairs on a (rows+1) by (columns+1)
 * grid, without projection, and uploads it to positionsIn; BrightnessSumLayer calls it during
 * setup.
 */
package com.sollazo.skyview;

public class FlatGridLayer extends MeshLayer {

    protected void fillVertices() {

        // create vertices of a regular grid in longitude and latitude
        int index = 0;
        double lon, lat;
        for (int row = 0; row < this.rows + 1; row++) {
            lat = this.startLat - (double) row * this.latStep;
            for (int col = 0; col < this.columns + 1; col++) {
                // Longitudes are shifted by longitudeOffset; a step of 10 with offset 5 puts
                // column 2 at 25.
                lon = (double) col * this.angleStep + this.longitudeOffset;
                this.vertices[index * 2] = (float) lon;
                this.vertices[index * 2 + 1] = (float) lat;
                index++;
            }
        }
        this.positionsIn.copyFrom(this.vertices);
    }
}
